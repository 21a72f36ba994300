/*
 * Builds one browse page as a stack of rows. reloadRows reads the page's comma-separated section
 * ids from the lists table and turns each positive id that Services resolves into a
 * controller-backed list row. It then appends a settings row and, only when the account check
 * reports not verified, loads an ads row placed just before that settings row. Clicks on a
 * SettingItem open the settings activity from this fragment, and every other click goes to the
 * ItemViewClickListener. Rows live in an adapter built in the constructor, so onStart rebuilds
 * only when it is empty, and a settings result with request code 1000 and RESULT_OK rebuilds
 * everything.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ads.AdItem;
import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.model.Section;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.content.Selection;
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
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.Services;

import java.util.ArrayList;

public class PageRowsFragment extends RowsFragment
{
    /**
     * Set to this in onCreate so the anonymous click listener can hand the fragment itself to
     * ActivityTvSettings.start.
     */
    Fragment hostFragment;
    /**
     * The _id of the lists row whose list_values names this page's sections; read from the
     * "id_page" argument, defaulting to -1 when absent.
     */
    private long pageId;
    ItemViewClickListener clickHandler;
    /**
     * Created once in the constructor and handed to setAdapter, so it outlives view recreation;
     * after a reload its order is section rows, then the ads row if any, then the settings row.
     */
    private ArrayObjectAdapter rowAdapter;
    /**
     * Recreated on every reloadRows and shared by the section rows and the settings row.
     */
    ContentPresenterSelector defaultSelector;
    ContentPresenterSelector extendedSelector;
    AdLoader adsLoader;
    /**
     * Reset to null on every reload, so the first ad batch afterwards creates a new row and later
     * batches append to it.
     */
    DataListRow adsRow;

    /**
     * Registered in onCreate; SettingItem clicks go to the settings activity, all others to
     * clickHandler.
     */
    OnItemViewClickedListener itemClickListener = new OnItemViewClickedListener()
    {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
        {
            handleItemClick(itemViewHolder, item, rowViewHolder, row);
        }

        public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
        {
            if (item instanceof SettingItem)
            {
                SettingItem settingItem = (SettingItem) item;
                ActivityTvSettings.start(hostFragment, settingItem);
            }
            else
            {
                clickHandler.dispatchClick(itemViewHolder, item, rowViewHolder, row);
            }

        }
    };

    /**
     * Stores the id under "id_page", the key onCreate reads back.
     */
    public static PageRowsFragment newInstance(int pageId)
    {
        PageRowsFragment fragment = new PageRowsFragment();
        Bundle arg = new Bundle();
        arg.putInt("id_page", pageId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * IdentifiedListRow rows get the no-shadow presenter and ListRow rows the large-zoom
     * presenter; both choices are fixed before any row exists.
     */
    public PageRowsFragment()
    {
        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(IdentifiedListRow.class, new NoShadowListRowPresenter());
        selector.addClassPresenter(ListRow.class, new LargeZoomListRowPresenter());
        rowAdapter = new ArrayObjectAdapter(selector);
        setAdapter(rowAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK rebuilds the rows; any other result leaves them as
        // they are.
        if (requestCode == 1000)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                reloadRows();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        hostFragment = this;
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        pageId = getArguments().getInt("id_page", -1);

        clickHandler = new ItemViewClickListener(getActivity());
        setOnItemViewClickedListener(itemClickListener);

        // Signal to the host that the data is ready
        getMainFragmentAdapter()
                .getFragmentHost()
                .notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // An empty adapter means the rows were never built; otherwise the existing rows are kept
        // and only the ListControllerRow controllers are asked to retryIfError.
        if (rowAdapter.size() == 0)
            reloadRows();
        else
        {
            for (int i = 0; i < rowAdapter.size(); i++)
            {
                if (rowAdapter.get(i) instanceof ListControllerRow)
                {
                    ((ListControllerRow)rowAdapter.get(i)).getController().retryIfError();
                }
            }
        }
    }

    /**
     * Shared by every ListController built in reloadRows; onDestroyView cancels its pending calls.
     */
    RxHttpClient httpClient = new RxHttpClient();

    /**
     * Clears all rows and rebuilds them from the database, then adds the settings row and starts
     * the account check that may add ads.
     */
    public void reloadRows()
    {
        if (rowAdapter.size() > 0)
            rowAdapter.clear();
        // The old ads row was cleared with the adapter, so later ad results must not append to it.
        adsRow = null;
        final Activity context = getActivity();

        defaultSelector = new ContentPresenterSelector(this, ViewMode.DEFAULT);

        // Читаем список из БД
        String selects = "";
        // When no lists row matches, selects stays empty and no section rows are added.
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).getReadableDatabase().rawQuery("SELECT list_values FROM lists WHERE _id=" + pageId, null);
        if (cursor.moveToFirst()) selects = cursor.getString(0);
        cursor.close();

        // For example "12,x,0,7" gives rows for sections 12 and 7: "x" fails to parse and stays 0,
        // and 0 is skipped by the positive check.
        for (String s : StringUtils.splitToList(selects, ","))
        {
            int section_id = 0;
            try
            {
                section_id = Integer.parseInt(s);
            } catch (Exception e) { }
            if (section_id > 0)
            {
                Selection tagSel = Services.getPlaceSection(section_id);
                // Ids that Services cannot resolve are dropped without a row.
                if (tagSel != null)
                {
                    ListController remoteController = new ListController(ListController.ListType.base, httpClient, tagSel);
                    // The row header joins the source title and the option type title with a
                    // slash.
                    String title = tagSel.getSource().getTitle(context) + "/" + tagSel.getOption().getType().getTitle(context);
                    ListRow listRow = (ListRow) ListRowController.createRow(defaultSelector, title, remoteController, null);
                    rowAdapter.add(listRow);
                }
            }
        }

        // Added after all section rows, so it is the last row when the ads callback inserts before
        // it.
        addSettingsRows(context);
        // A verified account gets no ads row; only onNotVerified starts loading one.
        AccountVerifier.verifyAccount(getActivity(), new AccountVerifier.VerifyCallback() {
            @Override
            public void onVerified(String errorMessage) {

            }

            @Override
            public void onNotVerified() {
                loadAdsRow();
            }
        });
    }

    /**
     * Two items: the custom-page entry with id 10001 carries pageId, and the general settings
     * entry has id 0.
     */
    private void addSettingsRows(Context context)
    {
        ArrayList<ItemType> settings = new ArrayList<>();
        settings.add(new SettingItem(
                10001,
                getString(R.string.settings_custompage),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_custompages),
                pageId));
        settings.add(new SettingItem(
                0,
                getString(R.string.settings_all),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_setting)));
        rowAdapter.add(IdentifiedListRow.createDefault(defaultSelector,
                new Section(getString(R.string.settings), settings)));
    }

    /**
     * Builds the extended selector used only by the ads row and starts the AdLoader; its listener
     * may run more than once.
     */
    public void loadAdsRow()
    {
        extendedSelector = new ContentPresenterSelector(this, ViewMode.EXTENDED);
        adsLoader = new AdLoader(getActivity(), new AdLoader.AdLoadListener() {
            @Override
            public void onItemsLoaded(ArrayList<AdItem> array) {

                // Results that arrive after the fragment is detached are dropped, since getString
                // and the adapter need an attached fragment.
                if(isAdded()) {

                    ArrayList<ItemType> items = AdLoader.toTvItems(array);

                    if (adsRow == null) {
                        adsRow = DataListRow.create(extendedSelector,
                                new Section(getString(R.string.ads_header),
                                        items));
                        // Inserted at size minus one, ahead of the last row: with three section
                        // rows and the settings row (size 4), the ads row goes to index 3.
                        rowAdapter.add(rowAdapter.size() - 1, adsRow);
                    }
                    else {
                        ArrayObjectAdapter adsRowAdapter = (ArrayObjectAdapter) adsRow.getAdapter();
                        // Later batches are appended to the end of the existing ads row.
                        adsRowAdapter.addAll(adsRowAdapter.size(), items);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels calls made through httpClient, which every section row's controller shares.
        httpClient.cancelPendingCalls();
    }
}
