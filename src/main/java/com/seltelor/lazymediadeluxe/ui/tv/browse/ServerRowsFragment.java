/*
 * Shows the rows for one media server chosen by id: a categories row with one catalog card per
 * option of each group, one content row per option enabled for the dashboard, a settings row, and
 * an ads row for unverified accounts. Every option gets a ListController that shares the
 * fragment's RxHttpClient, and that client's pending calls are cancelled when the view is
 * destroyed. Clicks on settings cards open the settings activity with this fragment as the caller.
 * Other clicks go to the shared ItemViewClickListener. When the settings activity returns
 * RESULT_OK with request code 1000, all rows are rebuilt.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ads.AdItem;
import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.Section;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.SourceItem;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSettings;
import com.seltelor.lazymediadeluxe.ui.tv.cards.SettingItem;
import com.seltelor.lazymediadeluxe.ui.tv.classes.DataListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.IdentifiedListRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ItemViewClickListener;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListController;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListControllerRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListRowController;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.ContentPresenterSelector;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.NoShadowListRowPresenter;
import com.seltelor.lazymediadeluxe.ui.tv.presenters.LargeZoomListRowPresenter;
import com.seltelor.lazymediadeluxe.util.AccountVerifier;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;
import java.util.List;

public class ServerRowsFragment extends RowsFragment {

    private Server server;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * The ads row and its presenter are created by loadAds. adsRow is null until the first batch
     * of ads arrives.
     */
    ContentPresenterSelector adsPresenter;
    AdLoader adsLoader;
    DataListRow adsRow;
    ContentPresenterSelector categoryPresenter;
    ItemViewClickListener rowClickHandler;

    /**
     * Holds this fragment so the anonymous click listener can pass it to ActivityTvSettings, since
     * inside the listener 'this' means the listener.
     */
    Fragment mainFragment;

    public ServerRowsFragment() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // An IdentifiedListRow is given the no-shadow presenter, and any other ListRow the
        // large-zoom presenter.
        presenterSelector.addClassPresenter(IdentifiedListRow.class, new NoShadowListRowPresenter());
        presenterSelector.addClassPresenter(ListRow.class, new LargeZoomListRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);
        setAdapter(rowsAdapter);
    }

    public static ServerRowsFragment newInstance(int serverId) {
        ServerRowsFragment f = new ServerRowsFragment();
        Bundle b = new Bundle();
        b.putInt("id_server", serverId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the value this rebuild is tied to when settings return; only
        // RESULT_OK triggers it.
        if (requestCode == 1000)
            if (resultCode == Activity.RESULT_OK)
                reloadRows();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainFragment = this;
        // The id comes from the arguments bundle filled by newInstance, with -1 when it is absent.
        server = Services.getServer(getArguments().getInt("id_server", -1));

        rowClickHandler = new ItemViewClickListener(getActivity());

        setOnItemViewClickedListener(clickListener);

        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rows are built only on the first start. On later starts, each controller-backed row
        // is asked to retry a load that ended in an error.
        if (rowsAdapter.size() == 0) {
            reloadRows();
        } else {
            for(int i = 0; i< rowsAdapter.size(); i++) {
                if (rowsAdapter.get(i) instanceof ListControllerRow)
                    ((ListControllerRow)rowsAdapter.get(i)).getController().retryIfError();
            }
        }
    }

    //region Рендеринг строк и загрузчики

    public void reloadRows() {
        if (rowsAdapter.size() > 0) rowsAdapter.clear();
        // Reset so that the next ads callback creates and inserts a new row instead of appending
        // to one that was cleared.
        adsRow = null;

        Activity activity = getActivity();

        // The view mode preference is keyed by the server's source type ordinal; its view mode is the default.
        ViewMode mode = ViewMode.fromIndex(AppPreferences.getSectionViewMode(
                activity,
                server.getSourceType().ordinal(),
                server.getViewMode()
        ));
        // The presenter uses the view mode saved for this source type, or the server's own mode
        // when none is saved.
        categoryPresenter = new ContentPresenterSelector(this, mode);

        List<ItemType> catalogs = new ArrayList<>();
        List<Row> options = new ArrayList<>();

        for (com.seltelor.lazymediadeluxe.content.Section section : server.getGroups()) {
            for (SourceItem option : section.getOptions()) {
                // Заранее подготавливаем кнопки каталогов
                ListController controller = new ListController(ListController.ListType.base,
                        httpClient,
                        new Selection(server, section, option)
                );
                catalogs.add(controller.createSource());

                // Отбираем опции, включённые в настройках, и готовим их строки
                if (AppPreferences.isDashboardSectionEnabled(
                        activity, option.getId(),
                        option.isSingle())) options.add(
                        ListRowController.createRow(
                                categoryPresenter,
                                section.getTitle(activity) + "/" + option.getType().getTitle(activity),
                                controller,
                                null
                        ));
            }
        }

        // The rows go in this order: categories, enabled options, then settings. loadAds depends
        // on settings being the last row.
        rowsAdapter.add(DataListRow.create(
                categoryPresenter,
                new Section(getString(R.string.categories), catalogs)
        ));

        for (Row row : options) rowsAdapter.add(row);

        addSettingsRows(activity);

        AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {
            @Override
            public void onVerified(String userName) {

            }

            @Override
            public void onNotVerified() {
                // Ads load only for an unverified account. A verified account shows no ads row.
                loadAds();
            }
        });
    }

    // Загружает кнопки настроек источника
    private void addSettingsRows(Context context) {
        ArrayList<ItemType> settings = new ArrayList<>();

        // The first card opens this server's own settings, so the server is passed along with it;
        // the second card opens all settings.
        settings.add(new SettingItem(
                102,
                String.format(getString(R.string.settings_service_direct), server.getTitle(context)),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_service),
                server
        ));

        settings.add(new SettingItem(
                0,
                getString(R.string.settings_all),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_setting)
        ));

        rowsAdapter.add(IdentifiedListRow.createDefault(
                categoryPresenter,
                new Section(
                        getString(R.string.settings),
                        settings
                )
        ));
    }

    // Загружает рекламу
    public void loadAds() {
        adsPresenter = new ContentPresenterSelector(this, ViewMode.EXTENDED);
        adsLoader = new AdLoader(getActivity(), new AdLoader.AdLoadListener() {
            @Override
            public void onItemsLoaded(ArrayList<AdItem> items) {
                // Results that arrive after the fragment has been detached are dropped.
                if (isAdded()) {
                    ArrayList<ItemType> lst = AdLoader.toTvItems(items);
                    if (adsRow == null) {
                        adsRow = DataListRow.create(
                                adsPresenter,
                                new Section(getString(R.string.ads_header), lst)
                        );
                        // Inserted at size() - 1, just before the last row, which is the settings
                        // row. With categories, two option rows and settings there are 4 rows, so
                        // ads go to index 3.
                        rowsAdapter.add(rowsAdapter.size() - 1, adsRow);
                    } else {
                        ArrayObjectAdapter adapter = ((ArrayObjectAdapter) adsRow.getAdapter());
                        // Later batches are added to the end of the existing ads row instead of
                        // creating a new one.
                        adapter.addAll(adapter.size(), lst);
                    }
                }
            }
        });
    }
    //</editor-fold>

    //region Обработчик кликов

    OnItemViewClickedListener clickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            handleItemClick(itemViewHolder, item, rowViewHolder, row);
        }

        public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // A setting card opens ActivityTvSettings with this fragment as caller, which is how
            // onActivityResult gets to rebuild the rows.
            if (item instanceof SettingItem) {
                SettingItem setting = (SettingItem) item;

                // Открываем страничку с настройками
                ActivityTvSettings.start(
                        mainFragment,
                        setting
                );
            } else {
                rowClickHandler.dispatchClick(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };
    //</editor-fold>

    //region Активные загрузки

    RxHttpClient httpClient = new RxHttpClient();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the requests still pending on the shared client, which every ListController of
        // this fragment was created with.
        httpClient.cancelPendingCalls();
    }


    //</editor-fold>
}
