/*
 * Shows the dashboard settings of one server: a section view mode row, one row per source item
 * under a heading row for each group, and a row that opens an extra page when the server's config
 * names a class for it. Row ids carry the meaning: -1 marks headings, -2 the view mode, -3 the
 * extra page, and any other id is a source item id that server.findItem resolves. Clicks push a
 * ChoiceFragment, a SectionFragment or the extra fragment. When a child page saves a change, the
 * matching row is rebuilt through updateAction and the activity result is set to RESULT_OK.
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
import com.seltelor.lazymediadeluxe.content.Section;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.content.SourceItem;
import com.seltelor.lazymediadeluxe.model.base.BaseGuidedFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;

import java.lang.reflect.Constructor;
import java.util.List;

public class ServerFragment extends GuidedStepFragment {

    /**
     * Filled from the arguments in onCreateActions, which Leanback runs before onCreateGuidance,
     * so the guidance can use it.
     */
    Server server;
    /**
     * Loaded once and shared by every source item row to show its dashboard on/off state.
     */
    Drawable activeIcon;
    Drawable inactiveIcon;

    /**
     * The server travels as a serialized argument so that onCreateActions can read it back,
     * including after the fragment is recreated.
     */
    public static ServerFragment newInstance(Server server) {
        ServerFragment fragment = new ServerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("server", server);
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
        Context context = getActivity();
        return new Guidance(
                context.getResources().getString(R.string.settings_server_dashboard),
                context.getResources().getString(R.string.settings_server_dashboard_description),
                server.getTitle(context).toUpperCase(),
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
        server = (Server) getArguments().getSerializable("server");
        final Activity context = getActivity();
        activeIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_on);
        inactiveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_off);

        // Heading rows all share id -1 and carry only a title.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(-1)
                .title(getResources().getString(R.string.settings_server_dashboard).toUpperCase())
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(-2)
                .title(getResources().getString(R.string.settings_section_view))
                .description(getSectionDescription())
                .hasNext(true)
                .build());
        // Each group adds a heading row and then one row per option; an option row uses its source
        // item's id as the action id, so those ids must be unique and must differ from -1, -2 and
        // -3.
        for(Section section: server.getGroups()){
            actions.add(
                    new GuidedAction.Builder(getActivity()).id(-1).title(section.getTitle(context)).build()
            );
            for(SourceItem sectionItem: section.getOptions()) {
                GuidedAction action = new GuidedAction.Builder(getActivity())
                        .id(sectionItem.getId())
                        .title(sectionItem.getType().getTitle(context))
                        .editable(false)
                        .hasNext(true)
                        .build();
                actions.add(action);
                // Fills the new row's on/off description and icon as it is built.
                updateAction(action);
            }
        }

        // The extra settings heading and row appear only when the config supplies a class to
        // instantiate.
        if (server.getConfig().getExtraClass() != null){
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getResources().getString(R.string.action_settings_additional).toUpperCase())
                    .build());
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-3)
                    .title(getResources().getString(R.string.settings_server_extended))
                    .description(getResources().getString(R.string.settings_server_extended_description))
                    .hasNext(true)
                    .build());
        }

    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        final Context context = getActivity();
        int id = (int) action.getId();
        switch (id){
            case -3:
                // Builds the extra page by reflection through its no-argument constructor; a
                // missing constructor, a class that is not a BaseGuidedFragment or a failing
                // constructor throws, the stack trace is printed and no page opens.
                Class cls = server.getConfig().getExtraClass();
                try {
                    Constructor<BaseGuidedFragment> c = cls.getDeclaredConstructor();
                    BaseGuidedFragment fragment = c.newInstance();
                    add(getFragmentManager(), fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -2:
                // The choice page starts on the mode stored for this source type, else the server's view mode.
                ChoiceFragment choiceFragment = PreviewModeHelper.createPreviewPage(
                        getResources().getString(R.string.settings_section_view),
                        "",
                        server.describe(context, id),
                        PreviewModeHelper.indexOfMode(
                                AppPreferences.getSectionViewMode(context, server.getSourceType().ordinal(), server.getViewMode()))
                );
                // Saving is keyed by the server's source type ordinal, the same key that the
                // initial index and getSectionDescription read, so all three stay in agreement.
                choiceFragment.setCallback(new ChoiceFragment.ChoiceCallback() {
                    @Override
                    public void onSelect(String value, int position) {
                        AppPreferences.setSectionViewMode(context,
                                server.getSourceType().ordinal(), PreviewModeHelper.getModeValue(position));
                        updateAction(action);
                        finishWithResult();
                    }
                });
                add(getFragmentManager(), choiceFragment);
                break;
            // Source item rows end up here and open the section page for server.findItem(id); its
            // listener rebuilds this row and sets the result once that page saves a change.
            default:
                SectionFragment sectionFragment = SectionFragment.newInstance(
                        server,
                        server.findItem(id)
                );
                sectionFragment.setListener(new SectionFragment.SectionListener() {
                    @Override
                    public void onSectionChanged() {
                        updateAction(action);
                        finishWithResult();
                    }
                });
                add(getFragmentManager(), sectionFragment);
                break;
        }

    }

    /**
     * Row -2 shows the current view mode title; every other id is treated as a source item, so
     * findItem(id) must resolve it. Such a row shows its dashboard on/off label and the matching
     * icon.
     */
    private void updateAction(GuidedAction action){
        Activity context = getActivity();
        int id = (int) action.getId();
        switch (id){
            case -2:
                action.setDescription(getSectionDescription());
                break;
            default:
                boolean enabled = AppPreferences.isDashboardSectionEnabled(context, id, server.findItem(id).isSingle());
                action.setDescription(AppPreferences.getOnOffLabel(getActivity(), enabled));
                action.setIcon(enabled ? activeIcon : inactiveIcon);
                break;
        }
        notifyActionChanged(findActionPositionById(id));
    }

    /**
     * Reads the view mode stored for this server's source type, falling back to
     * server.getViewMode(), and returns its display title.
     */
    private String getSectionDescription(){
        Activity context = getActivity();
        return PreviewModeHelper.getModeTitle(context,
                AppPreferences.getSectionViewMode(context, server.getSourceType().ordinal(), server.getViewMode()));
    }

    /**
     * Only sets the hosting activity's result to RESULT_OK so that the activity's starter can tell
     * settings changed; it does not finish the activity.
     */
    private void finishWithResult(){
        getActivity().setResult(Activity.RESULT_OK);
    }




}
