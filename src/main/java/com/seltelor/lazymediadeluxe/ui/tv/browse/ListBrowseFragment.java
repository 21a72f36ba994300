/*
 * Shows a card grid for one list, chosen by a type code. Only "V" is handled, which gives a
 * history title and a HistoryLoader under loader id 1. onCreate stores the type, onActivityCreated
 * sets the columns, starts the loader and builds the orb bar, and onStart sets the title. Each
 * load result replaces the grid contents. The display mode is stored per list type through
 * AppPreferences, and results 3100 and 3101 from a child activity trigger a reload.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.ui.tv.loaders.HistoryLoader;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvSectionTitleView;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;

import java.util.ArrayList;

public class ListBrowseFragment extends CardGridFragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Used both as the preference key and as the switch value. Any value other than "V" gives an
     * empty title and starts no loader.
     */
    private String listType;

    public static ListBrowseFragment newInstance(String listType) {
        ListBrowseFragment fragment = new ListBrowseFragment();
        Bundle args = new Bundle();
        args.putSerializable("type_list", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that defaultDisplayMode and onDisplayModeChanged already see it
        // if the base class calls them during creation.
        listType = getArguments().getString("type_list");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base class has set up its views, so the title view that setupOrbs
        // searches already exists.
        setupContent();
        setupOrbs();
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return TitleViewInflater.inflateSectionTitleView(inflater, parent);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
    }

    // SETUP
    private void setupContent() {
        updateColumns();
        startLoader();
    }

    /**
     * For an unknown list type the title stays empty, the icon null and the color 0, and these
     * values are still passed to createTitleView.
     */
    private void updateTitle() {
        Activity activity = getActivity();
        String title = "";
        Drawable icon = null;
        int bgColor = 0;
        switch (listType) {
            case "V":
                title = getString(R.string.history);
                icon = AppCompatResources.getDrawable(activity, R.drawable.ic_all_history);
                bgColor = ThemeHelper.resolveColor(
                        activity, R.attr.colorCardHistoryBackground, R.color.green_brand);
                break;
        }
        setTitle(title);
        ((TvSectionTitleView) getTitleView()).setBadgeView(createTitleView(
                bgColor, title, icon));
    }

    private void setupOrbs() {

        ArrayList<OrbBarBuilder.OrbItem> orbItems = new ArrayList<OrbBarBuilder.OrbItem>();
        // Orb type 1 opens search and type 3 cycles the display mode. The listener's switch must
        // match these ids.
        orbItems.add(new OrbBarBuilder.OrbItem(
                1,
                orbSearchBackgroundColor,
                AppCompatResources.getDrawable(getActivity(), R.drawable.orb_search)));
        orbItems.add(new OrbBarBuilder.OrbItem(
                3,
                orbBackgroundColor,
                AppCompatResources.getDrawable(getActivity(), R.drawable.orb_view)));
        OrbBarBuilder.OrbItem[] orbItemsArray = orbItems.toArray(new OrbBarBuilder.OrbItem[0]);
        OrbBarBuilder.buildOrbBar(
                getActivity(),
                getTitleView().findViewById(R.id.search_orb),
                orbItemsArray,
                new OrbBarBuilder.OrbClickListener() {
                    @Override
                    public void onOrbClicked(int orbType) {
                        switch (orbType) {
                            case 1:
                                Intent intent = new Intent(
                                        getActivity(),
                                        ActivityTvSearch.class);
                                startActivity(intent);
                                break;
                            case 3:
                                cycleDisplayMode();
                                break;
                        }
                    }
                }
        );
    }

    @Override
    protected ViewMode defaultDisplayMode() {
        return ViewMode.fromIndex(
                AppPreferences.getGridViewListMode(getActivity(), listType));
    }

    @Override
    protected void onDisplayModeChanged(ViewMode displayMode) {
        // Saves the current mode's ordinal under this list's key, so the next defaultDisplayMode
        // call starts in the mode last chosen.
        AppPreferences.setGridViewListMode(getActivity(), listType, getDisplayMode().ordinal());
    }

    public void startLoader() {
        LoaderManager lm = getLoaderManager();
        switch (listType) {
            case "V":
                // initLoader returns the existing loader when id 1 is already registered and does
                // not reload it. forceLoad makes every call fetch fresh data, including reloads
                // after an activity result.
                lm.initLoader(1, null, this);
                lm.getLoader(1).forceLoad();
                break;
        }
    }

    // LOADERS
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Unknown ids return null, so only id 1 ever yields a loader.
        Loader loader = null;
        switch (id) {
            case 1:
                loader = new HistoryLoader(getActivity(), false, false);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        ArrayList values = (ArrayList) data;
        if (adapter != null) {
            // Clearing first makes each load replace the grid contents instead of adding to them.
            // Null or empty data leaves the grid empty.
            adapter.clear();
        }
        if (data != null && values.size() > 0) {
            switch (loader.getId()) {
                case 1:
                    adapter.addAll(0, values);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    // EVENTS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            // Only these two result codes reload the list; all other results are ignored.
            case 3100:
            case 3101:
                startLoader();
                break;
        }

    }

}
