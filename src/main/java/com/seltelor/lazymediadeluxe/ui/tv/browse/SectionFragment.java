/*
 * Shows one content section as a TV card grid. The Selection from the fragment arguments drives a
 * ListRowController, which fills the inherited adapter, while the title view gets the source
 * title, a category badge and a description. An orb bar always offers search; unless the section
 * is a sets category, it also offers sort, filter and view-mode orbs, depending on the section's
 * ListConfig. Sort and filter open other activities whose results return through onActivityResult
 * and update the controller and the description. The chosen grid view mode is stored per option id
 * in AppPreferences.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvFilterSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvOrderSection;
import com.seltelor.lazymediadeluxe.ui.tv.activities.ActivityTvSearch;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListController;
import com.seltelor.lazymediadeluxe.ui.tv.views.TvSectionTitleView;
import com.seltelor.lazymediadeluxe.util.TitleViewInflater;
import com.seltelor.lazymediadeluxe.ads.AdLoader;
import com.seltelor.lazymediadeluxe.content.Category;
import com.seltelor.lazymediadeluxe.content.ListConfig;
import com.seltelor.lazymediadeluxe.content.ParamMap;
import com.seltelor.lazymediadeluxe.content.Selection;
import com.seltelor.lazymediadeluxe.ui.tv.classes.ListRowController;
import com.seltelor.lazymediadeluxe.ui.tv.classes.OrbBarBuilder;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;

import java.util.ArrayList;

public class SectionFragment extends CardGridFragment {
    private RxHttpClient httpClient;
    private Selection section;
    private ListRowController sectionData;
    private AdLoader adLoader;

    /**
     * The selection is stored as a Serializable under "place_section", the same key onCreate reads
     * back, so the two must stay in step.
     */
    public static SectionFragment newInstance(Selection section) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("place_section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // section is assigned before super.onCreate, so overrides that read it, such as
        // defaultDisplayMode, already have it if the base class calls them while it is being
        // created.
        section = (Selection) getArguments().getSerializable("place_section");
        super.onCreate(savedInstanceState);
        // One client per fragment is shared with the ListController built in setupContent and is
        // cancelled in onDestroy.
        httpClient = new RxHttpClient();
        adLoader = new AdLoader(getActivity());
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return TitleViewInflater.inflateSectionTitleView(inflater, parent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupContent creates sectionData, which setupOrbs reads, so this order is
        // required.
        setupContent();
        setupOrbs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title and badge are rebuilt on every start, not only on the first one.
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending HTTP calls made through httpClient are cancelled with the fragment.
        httpClient.cancelPendingCalls();
    }

    private void setupContent() {
        updateColumns();
        // The ListRowController ties the inherited adapter to a base-type ListController for this
        // section and to the ad loader; sectionData is read later by setupOrbs, the orb clicks,
        // updateDescription and onActivityResult.
        sectionData = new ListRowController(
                adapter,
                new ListController(ListController.ListType.base, httpClient, section),
                adLoader);
        // updateDescription reads sectionData for non-set sections, so it must run after the
        // controller above exists.
        updateDescription();
    }

    private void updateTitle() {
        final Activity activity = getActivity();
        setTitle(section.getSource().getTitle(getActivity()));
        Category category = this.section.getOption().getType();
        TvSectionTitleView titleView = (TvSectionTitleView) getTitleView();
        // The badge takes the category's color, title and icon, resolved against the activity.
        titleView.setBadgeView(createTitleView(category.getColor(activity), category.getTitle(activity), category.getIcon(activity)));
    }

    private void setupOrbs() {
        ListConfig listConfig = this.sectionData.getPageConfig();
        ArrayList<OrbBarBuilder.OrbItem> orbs = new ArrayList<>();
        // Orb ids 1 to 4 match the cases in onOrbClicked below; search (id 1) is always added.
        orbs.add(new OrbBarBuilder.OrbItem(1, orbSearchBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_search)));
        // A sets category gets only the search orb, whatever its ListConfig reports.
        if (!this.section.isSetsCategory()) {
            if (listConfig.hasPager())
                orbs.add(new OrbBarBuilder.OrbItem(2, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_sort)));
            if (listConfig.hasPagers())
                orbs.add(new OrbBarBuilder.OrbItem(3, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_filter)));
            if (listConfig.hasMultipleViewModes())
                orbs.add(new OrbBarBuilder.OrbItem(4, orbBackgroundColor, AppCompatResources.getDrawable(getActivity(), R.drawable.orb_view)));
        }
        final SectionFragment fragment = this;
        // The orb bar is anchored to the title view's search_orb view, so the title view must
        // already be inflated.
        OrbBarBuilder.buildOrbBar(getActivity(), getTitleView().findViewById(R.id.search_orb), orbs.toArray(new OrbBarBuilder.OrbItem[0]), new OrbBarBuilder.OrbClickListener() {
            @Override
            public void onOrbClicked(int item) {
                switch (item) {
                    case 1:
                        startActivity(new Intent(fragment.getActivity(), ActivityTvSearch.class));
                        break;
                    case 2:
                        // Sort and filter are started with this fragment, so their results come
                        // back to onActivityResult here.
                        ActivityTvOrderSection.start(fragment, sectionData.getSource(), sectionData.getTitle(getActivity()));
                        break;
                    case 3:
                        ActivityTvFilterSection.launch(fragment, sectionData.getSource(), sectionData.getDefaultParams());
                        break;
                    case 4:
                        cycleDisplayMode();
                        break;
                }
            }
        });
    }

    @Override
    protected ViewMode defaultDisplayMode() {
        ListConfig listConfig = section.resolveConfig();
        // With more than one mode in getViewModes, the mode saved for this option id is used; with
        // exactly one, that mode is fixed. The option id must parse as an integer, and an empty
        // view mode array fails at index 0.
        return (listConfig.getViewModes().length > 1) ? ViewMode.fromIndex(AppPreferences.getGridViewMode(getActivity(), Integer.valueOf(section.getOption().getId()))) : listConfig.getViewModes()[0];
    }

    @Override
    protected void onDisplayModeChanged(ViewMode mode) {
        // The ordinal is saved under the option id, and defaultDisplayMode turns it back into a
        // mode with ViewMode.fromIndex, so the two must agree on indexing.
        AppPreferences.setGridViewMode(getActivity(), Integer.valueOf(section.getOption().getId()), mode.ordinal());
    }

    private void updateDescription() {
        TvSectionTitleView mTitleView = (TvSectionTitleView) getTitleView();
        // Set categories show a fixed string; other sections show the controller's subtitle, which
        // updateDescription refreshes after params or the user value change.
        if (section.isSetsCategory())
            mTitleView.setDescription(getString(R.string.sets));
        else
            mTitleView.setDescription(sectionData.getSubtitle(getActivity()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled sort or filter leaves the controller unchanged.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 1000:
                    ParamMap params = new ParamMap();
                    // The "keys" and "values" string-array extras are handed together to
                    // putArrays; the resulting map replaces the controller's default params.
                    params.putArrays(data.getStringArrayExtra("keys"), data.getStringArrayExtra("values"));
                    sectionData.setDefaultParams(params);
                    updateDescription();
                    break;
                case 1001:
                    // Request 1001 returns one string in "value", which becomes the controller's
                    // user value before the description is refreshed.
                    sectionData.setUserValue(data.getStringExtra("value"));
                    updateDescription();
                    break;
            }
    }

}
