/*
 * Shows the settings page for one section of a server, with one row that turns the section on or
 * off on the dashboard and one row that picks its grid view mode. The server and section arrive as
 * serialized arguments from newInstance and are read back in onCreateActions, which fills the
 * fields that guidance, clicks and row refresh use afterward. Clicking a row pushes a
 * ToggleFragment or ChoiceFragment. That page's callback writes the choice to AppPreferences,
 * rebuilds the row's description through updateAction, then calls the listener so the parent page
 * can refresh as well.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.SourceItem;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;

import java.util.List;

public class SectionFragment extends GuidedStepFragment {

    /**
     * Both are null until onCreateActions reads them from the arguments.
     */
    Server server;
    SourceItem section;
    /**
     * Loaded once in onCreateActions and reused, so the active row's icon can switch between them
     * without reloading.
     */
    Drawable activeIcon;
    Drawable inactiveIcon;
    /**
     * Set by the parent page through setListener; the change callbacks call it directly, so it
     * must be set before any row is changed.
     */
    SectionListener listener;


    /**
     * Stores both objects under the keys onCreateActions reads back, so a fragment recreated from
     * its arguments gets them again.
     */
    public static SectionFragment newInstance(Server server, SourceItem section) {

        SectionFragment fragment = new SectionFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("server", server);
        arguments.putSerializable("section", section);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Uses server and section, which are set only in onCreateActions; Leanback runs
        // onCreateActions from onCreate, before onCreateView asks for the guidance, so both fields
        // are ready here.
        Context context = getActivity();
        return new Guidance(
                context.getResources().getString(R.string.settings_section),
                "",
                server.describe(context, section.getId()),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_service)
        );
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new CustomGuidanceStylist();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    @Override
    public void onCreateActions(@NonNull final List<GuidedAction> actions, Bundle savedInstanceState) {
        final Activity context = getActivity();
        // Must run before anything else in the class touches server, section or the icons.
        server = (Server) getArguments().getSerializable("server");
        section = (SourceItem) getArguments().getSerializable("section");
        activeIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_on);
        inactiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_off);
        // Row 1 shows the stored on/off state as its description and the matching icon;
        // updateAction repeats this same logic, so the two places must stay in step.
        boolean enabled = AppPreferences.isDashboardSectionEnabled(context, section.getId(), section.isSingle());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getResources().getString(R.string.settings_section_active).toUpperCase())
                .description(AppPreferences.getOnOffLabel(getActivity(), enabled))
                .icon(enabled ? activeIcon : inactiveIcon)
                .build());
        // Row 2 leads to a sub-page and shows the title of the current grid mode from
        // getDescription.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(2)
                .title(getResources().getString(R.string.settings_section_grid_view))
                .description(getDescription())
                .hasNext(true)
                .build());

    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        final Context context = getActivity();
        // The ids 1 and 2 from onCreateActions select the sub-page to push; any other id does
        // nothing.
        int action_id = (int) action.getId();

        switch (action_id){
            case 1:
                // The toggle starts from the stored state, read again here so it reflects any
                // earlier change.
                ToggleFragment toggleFragment = ToggleFragment.createToggle(
                        getResources().getString(R.string.settings_section_active),
                        "",
                        server.describe(context, section.getId()),
                        AppPreferences.isDashboardSectionEnabled(context, section.getId(), section.isSingle())
                );
                toggleFragment.setCallback(new ToggleFragment.ToggleCallback() {
                    @Override
                    public void onOn() {
                        // Each switch is written to preferences at once; the row and the listener
                        // are refreshed only when onDone fires.
                        AppPreferences.setDashboardSectionEnabled(context, section.getId(), true);
                    }

                    @Override
                    public void onOff() {
                        AppPreferences.setDashboardSectionEnabled(context, section.getId(), false);
                    }

                    @Override
                    public void onDone() {
                        updateAction(action);
                        listener.onSectionChanged();
                    }
                });
                add(getFragmentManager(), toggleFragment);
                break;
            case 2:
                // The choice page opens at the list index of the stored mode, and onSelect maps
                // the chosen position back to a mode value, so PreviewModeHelper's index and value
                // mappings must match.
                ChoiceFragment choiceFragment = PreviewModeHelper.createPreviewPage(
                        getResources().getString(R.string.settings_section_grid_view),
                        "",
                        server.describe(context, section.getId()),
                        PreviewModeHelper.indexOfMode(
                                AppPreferences.getGridViewMode(context, section.getId()))
                );
                choiceFragment.setCallback(new ChoiceFragment.ChoiceCallback() {
                    @Override
                    public void onSelect(String value, int position) {
                        AppPreferences.setGridViewMode(context, section.getId(), PreviewModeHelper.getModeValue(position));
                        updateAction(action);
                        listener.onSectionChanged();
                    }
                });
                add(getFragmentManager(), choiceFragment);
                break;
        }

    }


    /**
     * Rebuilds a row's text, and for row 1 its icon, from current preferences, then redraws it;
     * the row id picks which rule applies and must match the ids set in onCreateActions.
     */
    private void updateAction(GuidedAction action){
        Activity context = getActivity();
        int id = (int) action.getId();
        switch (id){
            case 1:
                boolean enabled = AppPreferences.isDashboardSectionEnabled(context, section.getId(), section.isSingle());
                action.setDescription(AppPreferences.getOnOffLabel(getActivity(), enabled));
                action.setIcon(enabled ? activeIcon : inactiveIcon);
                break;
            case 2:
                action.setDescription(getDescription());
                break;
        }
        notifyActionChanged(findActionPositionById(id));
    }

    /**
     * Turns the grid mode stored for this section id into its display title.
     */
    private String getDescription(){
        Activity context = getActivity();
        return PreviewModeHelper.getModeTitle(context, AppPreferences.getGridViewMode(context, section.getId()));
    }


    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the parent page to learn that a setting of this section was saved.
     */
    public interface SectionListener{
        void onSectionChanged();
    }

}
