/*
 * Shows a grid of further search results from a single service. The server id and query come from
 * the arguments, and a SearchPager fills the base class's adapter through a SearchController that
 * uses this fragment's RxHttpClient. The title bar shows the service name, a badge and the query.
 * Orb 1 opens the search activity, orb 4 cycles the grid display mode, and the chosen mode is
 * stored per service in preferences. Pending HTTP calls are cancelled in onDestroy.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.ui.tv.classes.SearchController;
import com.seltelor.lazymediadeluxe.ui.tv.classes.SearchPager;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvSectionTitleView;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.ThemeHelper;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.mediaservices.Services;

public class ServerSearchFragment extends CardGridFragment {

    Server server;
    String serverQuery;
    SearchPager searchPager;

    private RxHttpClient httpClient;

    /**
     * Both arguments are read back in onCreate: the id goes to Services.getServer and the query to
     * the pager and the title.
     */
    public static ServerSearchFragment newInstance(int id_server, String query){
        ServerSearchFragment fragment = new ServerSearchFragment();
        Bundle args = new Bundle();
        args.putInt("id_server", id_server);
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The server and query are set before super.onCreate, so they are ready if the base class
        // calls defaultDisplayMode, which reads server, while it is being created.
        server = Services.getServer(getArguments().getInt("id_server"));
        serverQuery = getArguments().getString("query");

        super.onCreate(savedInstanceState);
        // The same client is used by the pager's controller and has its pending calls cancelled in
        // onDestroy.
        httpClient = new RxHttpClient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content is built before the orbs. The orbs are attached to the title view's
        // search_orb view.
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
        // The title and badge are set again on every start.
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        httpClient.cancelPendingCalls();
    }

    private void setupContent(){
        // The pager writes into the base class's adapter. updateColumns is called once the pager
        // is set up.
        searchPager = new SearchPager(adapter, new SearchController(httpClient, server, serverQuery), null);
        updateColumns();
    }

    private void updateTitle(){
        // The casts below rely on onInflateTitleView having produced a TvSectionTitleView.
        setTitle(server.getTitle(getActivity()));

        ((TvSectionTitleView)getTitleView()).setBadgeView(createTitleView(ThemeHelper.resolveColor(getActivity(), R.attr.colorCardSearchMoreBackground, R.color.green_card_background),
                getString(R.string.search_more),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_searchmore)));

        ((TvSectionTitleView)getTitleView()).setDescription(serverQuery);
    }

    private void setupOrbs(){
        final Fragment fragment = this;
        // Orb ids 1 and 4 must match the cases in onOrbClicked below.
        OrbBarBuilder.OrbItem[] orbs = new OrbBarBuilder.OrbItem[]{
                new OrbBarBuilder.OrbItem(1, orbSearchBackgroundColor,
                        AppCompatResources.getDrawable(getActivity(), R.drawable.orb_search)),
                new OrbBarBuilder.OrbItem(4, orbBackgroundColor,
                        AppCompatResources.getDrawable(getActivity(), R.drawable.orb_view))
        };

        OrbBarBuilder.buildOrbBar(getActivity(),
                getTitleView().findViewById(R.id.search_orb), orbs, new OrbBarBuilder.OrbClickListener() {
                    @Override
                    public void onOrbClicked(int orb) {
                        switch (orb){
                            case 1:
                                startActivity(new Intent(fragment.getActivity(), ActivityTvSearch.class));
                                break;
                            case 4:
                                cycleDisplayMode();
                                break;
                        }
                    }
                });
    }

    @Override
    protected ViewMode defaultDisplayMode(){
        // The grid mode is stored separately for each service's ordinal, and onDisplayModeChanged
        // writes the new mode back under the same key. This lets each service keep its own layout.
        return ViewMode.fromIndex(AppPreferences.getGridViewSearchMoreMode(getActivity(), server.getSourceType().ordinal()));
    }

    @Override
    protected void onDisplayModeChanged(ViewMode displayMode){
        AppPreferences.setGridViewSearchMoreMode(getActivity(), server.getSourceType().ordinal(), displayMode.ordinal());
    }
}
