/*
 * Builds the main TV browse screen: a side header list whose entries each open a content page on
 * the right. The headers are added two seconds after creation, in this order: a dashboard entry,
 * the user pages stored in the lists table, the available video servers and a settings entry. The
 * nested factory turns a selected header into a page fragment, caches each fragment by type and
 * id, and updates the title and the orb bar for it. The orb bar is built in onStart, and its
 * refresh orb reloads whichever page the factory returned last.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seltelor.lazymediadeluxe.ActivityMain;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearchTorrent;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.CategoryHeaderItem;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.HeaderDividerRow;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.IconHeaderPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.lazymediadeluxe.util.ToastUtils;
import com.seltelor.mediaservices.Services;

import java.util.HashMap;
import java.util.Map;

public class MainBrowseFragment extends BrowseFragment {

    private BackgroundManager backgroundManager;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Shared with the refresh orb handler, which asks it for the page currently shown.
     */
    RowFragmentFactory pageFactory;
    int brandColor;
    int orbColor;
    int orbSearchColor;

    /**
     * Built in onStart. The factory toggles one of its children, so pages must not be created
     * before onStart has run.
     */
    LinearLayout titleOrbs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        brandColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorMenuBackground, R.color.green_brand);
        orbColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorOrbBackground, R.color.green_orb);
        orbSearchColor = ThemeHelper.resolveColor(getActivity(), R.attr.colorOrbBackgroundSearch, R.color.green_orb_search);

        setupBackground();

        // Server headers use source-type ordinals as ids, so passing the first available server's
        // ordinal shows the title components only on headers with that id. This needs at least one
        // available server, otherwise indexing [0] throws.
        pageFactory = new RowFragmentFactory(this,
                Services.getAvailableServers()[0].getSourceType().ordinal());
        // Every PageRow header is turned into its page fragment through this factory.
        getMainFragmentRegistry().registerFragment(PageRow.class, pageFactory);

        // Paired with startEntranceTransition in the delayed row load, so the entrance animation
        // waits until the headers exist.
        prepareEntranceTransition();

        setupHeaders();
        setupRows();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Context context = getActivity();
        // Добавляем кнопки в шапке
        titleOrbs = OrbBarBuilder.buildOrbBar(context,
                getTitleView().findViewById(R.id.title_orb),
                new OrbBarBuilder.OrbItem[]{
                        new OrbBarBuilder.OrbItem(1, orbSearchColor, AppCompatResources.getDrawable(context, R.drawable.orb_search)),
                        new OrbBarBuilder.OrbItem(2, orbSearchColor, AppCompatResources.getDrawable(context, R.drawable.orb_search_torrent)),
                        new OrbBarBuilder.OrbItem(3, orbColor, AppCompatResources.getDrawable(context, R.drawable.orb_refresh))},

                new OrbBarBuilder.OrbClickListener() {
                    @Override
                    public void onOrbClicked(int index) {
                        // The cases match the ids given to the three OrbItems above.
                        switch (index){
                            case 1:
                                // поиск
                                startActivity(new Intent(context, ActivityTvSearch.class));
                                break;
                            case 2:
                                // поиск по торрентам
                                startActivity(new Intent(context, ActivityTvSearchTorrent.class));
                                break;
                            case 3:
                                // обновить контент
                                Fragment fragment = pageFactory.getCurrentFragment();
                                if (fragment instanceof ServerRowsFragment){
                                    ((ServerRowsFragment)fragment).reloadRows();
                                    // Уведомление что идёт перезагрузка
                                    ToastUtils.showWarningRes(getActivity(), R.string.toast_update_content);
                                } else if (fragment instanceof PageRowsFragment){
                                    ((PageRowsFragment)fragment).reloadRows();
                                    // Уведомление что идёт перезагрузка
                                    ToastUtils.showWarningRes(getActivity(), R.string.toast_update_content);
                                } else if (fragment instanceof MainRowsFragment){
                                    ((MainRowsFragment)fragment).refresh();
                                    // Уведомление что идёт перезагрузка
                                    ToastUtils.showWarningRes(getActivity(), R.string.toast_update_content);
                                }
                                break;
                        }
                    }
                });
        // Обновляем задний фон
        backgroundManager.setDrawable(AppCompatResources.getDrawable(context, ThemeHelper.getBackgroundDrawable(context)));
        // Проверка подписки
        AccountVerifier.verifyAccount(context, new AccountVerifier.VerifyCallback() {
            @Override
            public void onVerified(String email) {
                MainBrowseFragment.this.setBadgeDrawable(AppCompatResources.getDrawable(context, R.drawable.lazymediadeluxe_pro));
            }

            @Override
            public void onNotVerified() {
                MainBrowseFragment.this.setBadgeDrawable(AppCompatResources.getDrawable(context, R.drawable.lazymediadeluxe));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return TitleViewInflater.inflateMainTitleView(inflater, parent);
    }

    private void setupHeaders() {
        // The selector ignores the item, so every header, whether a divider or a page, gets a
        // fresh IconHeaderPresenter.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return new IconHeaderPresenter(getActivity());
            }
        });
        setBrandColor(brandColor);
        setHeadersState(BrowseFragment.HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // Отключаем стандартную лупу поиска
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    private void setupRows() {
        // The adapter starts empty and is filled later by loadRows, after the delay below.
        rowsAdapter = new ArrayObjectAdapter(new LargeZoomListRowPresenter());

        setAdapter(rowsAdapter);

        // The Handler is bound to the calling thread's looper, here the main thread, so loadRows
        // runs on the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed during the delay; without this check
                // getActivity would be null inside loadRows.
                if (!isAdded()) return;
                loadRows();
                startEntranceTransition();
            }
        }, 2000);

    }

    /**
     * The header order is fixed: dashboard (type 3, id -1), stored pages (type 1, id = _id), a
     * labelled divider, one entry per server (type 2, id = source-type ordinal), a plain divider
     * and settings (type 3, id -2). These type and id pairs are what RowFragmentFactory switches
     * on.
     */
    private void loadRows() {
        Context context = getActivity();
        
        // Панель приложения
        rowsAdapter.add(new PageRow(new CategoryHeaderItem(
                3,
                -1L,
                context.getString(R.string.dashboard),
                R.drawable.ic_menu_dashboard)));
        
        // Кастомные страницы
        SQLiteDatabase db = DatabaseHelper.getInstance(getActivity())
                .getReadableDatabase();
        Cursor cs = db.rawQuery("SELECT _id, name FROM lists WHERE type='pages'", null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing.
        cs.moveToFirst();
        while (!cs.isAfterLast()) {
            CategoryHeaderItem categoryHeaderItem = new CategoryHeaderItem(
                    1,
                    cs.getInt(0),
                    cs.getString(1).toUpperCase(),
                    R.drawable.ic_menu_custompage);
            rowsAdapter.add(new PageRow(categoryHeaderItem));
            cs.moveToNext();
        }
        cs.close();
        
        // Видео сервисы
        rowsAdapter.add(new HeaderDividerRow(new CategoryHeaderItem(0, getString(R.string.videoservices))));
        for (Server server : Services.getAvailableServers()) {
            CategoryHeaderItem categoryHeaderItem = new CategoryHeaderItem(
                    2,
                    server.getSourceType().ordinal(),
                    server.getTitle(context),
                    server.getIconRes());
            rowsAdapter.add(new PageRow(categoryHeaderItem));
        }
        rowsAdapter.add(new DividerRow());

        // Настройки
        rowsAdapter.add(new PageRow(new CategoryHeaderItem(
                3,
                -2L,
                getString(R.string.settings),
                R.drawable.ic_menu_setting)));
    }
    
    /**
     * Runs from onCreate so the manager is attached to the window before onStart sets its
     * drawable.
     */
    private void setupBackground() {
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
    }
    
    /**
     * Tells the activity what to do with Back. With headers shown and a row other than the first
     * selected, it jumps to row 0 and returns none. On row 0 it returns preexit. When the page has
     * focus instead of the headers, it returns none_skip and changes nothing.
     */
    public ActivityMain.ExitAction handleBackPress() {
        ActivityMain.ExitAction action = ActivityMain.ExitAction.none;
        if (isShowingHeaders()) {
            if (getSelectedPosition() > 0) {
                setSelectedPosition(0, true);
            } else {
                action =  ActivityMain.ExitAction.preexit;
            }
        } else {
            action = ActivityMain.ExitAction.none_skip;
        }
        return action;
    }

    /**
     * Created once per browse fragment, and page fragments stay in fragmentCache for its lifetime.
     * Revisiting a header therefore reuses the same fragment instead of building a new one.
     */
    private class RowFragmentFactory extends FragmentFactory {

        private Map<Integer, Fragment> fragmentCache;
        Fragment currentFragment;
        BrowseFragment browseFragment;
        /**
         * The header id on which the title components are shown; on every other header they are
         * made invisible.
         */
        long selectedRowId;

        RowFragmentFactory(BrowseFragment bf, long selectId) {
            browseFragment = bf;
            fragmentCache = new HashMap<>();
            selectedRowId = selectId;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            Fragment fragment = null;
            int type = ((CategoryHeaderItem) row.getHeaderItem()).getType();
            int id = (int) row.getHeaderItem().getId();
            browseFragment.setTitle(row.getHeaderItem().getName());
            // Only the id is compared, not the type.
            browseFragment.getTitleViewAdapter().updateComponentsVisibility(
                    id != selectedRowId ? View.INVISIBLE : View.VISIBLE);
            currentFragment = null;
            // Combines type and id into one key. For example, type 2 with id 5 gives 2005, the
            // dashboard (3, -1) gives 2999 and settings (3, -2) gives 2998.
            int cacheId = type * 1000 + id;

            // The refresh orb shows for the dashboard, server pages and custom pages. It is
            // removed from layout (GONE) for settings, which has no reload.
            setOrbBarVisible(type == 3 && id == -1 ||
                            type == 2 ||
                            type == 1);

            if (fragmentCache.containsKey(cacheId)) {
                fragment = fragmentCache.get(cacheId);
                currentFragment = fragment;
            } else {
                // An unknown type, or a type 3 id other than -1 or -2, leaves both fragment and
                // currentFragment null and caches nothing.
                switch (type) {
                    case 3:
                        switch (id) {
                            case -1:
                                fragment = new MainRowsFragment();
                                fragmentCache.put(cacheId, fragment);
                                currentFragment = fragment;
                                break;
                            case -2:
                                fragment = new SettingsRowsFragment();
                                fragmentCache.put(cacheId, fragment);
                                currentFragment = fragment;
                                break;
                        }
                        break;
                    case 1:
                        fragment = PageRowsFragment.newInstance(id);
                        fragmentCache.put(cacheId, fragment);
                        currentFragment = fragment;
                        break;
                    case 2:
                        fragment = ServerRowsFragment.newInstance(id);
                        fragmentCache.put(cacheId, fragment);
                        currentFragment = fragment;
                        break;

                    default:
                        break;
                }

            }
            return fragment;
        }
        
        /**
         * Used by the refresh orb. It is null until a known page has been returned.
         */
        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        private void setOrbBarVisible(boolean visible){
            // Index 2 matches the third OrbItem passed in onStart. Calling this before onStart has
            // built titleOrbs would throw.
            titleOrbs.getChildAt(2).setVisibility(visible ? View.VISIBLE: View.GONE);
        }
    }
}
