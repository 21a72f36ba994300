/*
 * Per-service settings screen for one Server passed in as an argument. It offers three on/off
 * preferences keyed by the server's source type ordinal and a link to its dashboard. When the
 * server's config names an extra class, it also links to that extra settings step. Each toggle row
 * opens a ToggleFragment seeded with the stored value, whose callbacks write the value back.
 * refreshSummaries reruns on every resume, so the rows reflect whatever the toggle steps changed.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Server;
import com.seltelor.lazymediadeluxe.model.base.BaseGuidedFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;

import java.util.List;

public class ServerSettingsFragment extends GuidedStepFragment {

    /**
     * Read from the "server" argument in onCreateActions, which GuidedStepFragment runs during
     * onCreate before it builds the guidance, so onCreateGuidance and the click handlers can use
     * it.
     */
    Server server;

    /**
     * The section travels as a Serializable argument, so Server must implement Serializable.
     */
    public static ServerSettingsFragment createInstance(Server currentServer) {
        ServerSettingsFragment fragment = new ServerSettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("server", currentServer);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows must already exist when this runs, since it looks them up by id.
        refreshSummaries();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        String title = context.getResources().getString(R.string.settings_server);
        String description = context.getResources().getString(R.string.settings_server_description);

        // The breadcrumb shows the server's title in upper case.
        return new GuidanceStylist.Guidance(title, description, server.getTitle(context).toUpperCase(), AppCompatResources.getDrawable(context, R.drawable.ic_settings_service));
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
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = getActivity();
        server = (Server) getArguments().getSerializable("server");
        // Header rows use id -1, and onGuidedActionClicked has no case for it, so clicking a
        // header does nothing.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(-1)
                .title(getString(R.string.settings_server_base).toUpperCase())
                .build());
        // Ids 1 to 3 are the toggle rows that refreshSummaries updates, and their titles are
        // reused as the toggle step's prompt.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getString(R.string.settings_service_activity))
                .hasNext(true)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(2)
                .title(getString(R.string.settings_service_activity_search))
                .hasNext(true)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(3)
                .title(getString(R.string.settings_service_activity_search_global))
                .hasNext(true)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(4)
                .title(getString(R.string.settings_service_dashboard))
                .description(getString(R.string.settings_service_dashboard_description))
                .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guidestep_dashboard))
                .hasNext(true)
                .build());
        // The additional header and the id 5 row appear only when the config supplies an extra
        // class, so case 5 is reached only with a non-null class.
        if (server.getConfig().getExtraClass() != null) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getResources().getString(R.string.action_settings_additional).toUpperCase())
                    .build());
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(5)
                    .title(getResources().getString(R.string.settings_server_extended))
                    .description(getResources().getString(R.string.settings_server_extended_description))
                    .hasNext(true)
                    .build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context = getActivity();
        switch ((int) action.getId()) {
            case 1:
                // The toggle step starts in the state read from preferences, and onOn and onOff
                // save the new state immediately; onDone has nothing to do.
                ToggleFragment stepFragment = ToggleFragment.createToggle(context.getResources().getString(R.string.settings_service_activity),
                        null,
                        action.getTitle().toString(),
                        AppPreferences.isServiceEnabled(context, server.getSourceTypeOrdinal())
                );
                stepFragment.setCallback(new ToggleFragment.ToggleCallback() {
                    @Override
                    public void onOn() {
                        AppPreferences.setServiceEnabled(context, server.getSourceTypeOrdinal(), true);
                    }

                    @Override
                    public void onOff() {
                        AppPreferences.setServiceEnabled(context, server.getSourceTypeOrdinal(), false);
                    }

                    @Override
                    public void onDone() {
                    }
                });
                GuidedStepFragment.add(getFragmentManager(), stepFragment);
                break;
            case 2:
                // Same pattern as case 1, for the per-service search preference.
                ToggleFragment searchFragment = ToggleFragment.createToggle(context.getResources().getString(R.string.settings_service_activity_search),
                        null,
                        action.getTitle().toString(),
                        AppPreferences.isServiceSearchEnabled(context, server.getSourceTypeOrdinal())
                );
                searchFragment.setCallback(new ToggleFragment.ToggleCallback() {
                    @Override
                    public void onOn() {
                        AppPreferences.setServiceSearchEnabled(context, server.getSourceTypeOrdinal(), true);
                    }

                    @Override
                    public void onOff() {
                        AppPreferences.setServiceSearchEnabled(context, server.getSourceTypeOrdinal(), false);
                    }

                    @Override
                    public void onDone() {
                    }
                });
                GuidedStepFragment.add(getFragmentManager(), searchFragment);
                break;
            case 3:
                // Same pattern again, for the global search preference.
                ToggleFragment globalSearchFragment = ToggleFragment.createToggle(context.getResources().getString(R.string.settings_service_activity_search_global),
                        null,
                        action.getTitle().toString(),
                        AppPreferences.isGlobalServiceSearchEnabled(context, server.getSourceTypeOrdinal())
                );
                globalSearchFragment.setCallback(new ToggleFragment.ToggleCallback() {
                    @Override
                    public void onOn() {
                        AppPreferences.setGlobalServiceSearchEnabled(context, server.getSourceTypeOrdinal(), true);
                    }

                    @Override
                    public void onOff() {
                        AppPreferences.setGlobalServiceSearchEnabled(context, server.getSourceTypeOrdinal(), false);
                    }

                    @Override
                    public void onDone() {
                    }
                });
                GuidedStepFragment.add(getFragmentManager(), globalSearchFragment);
                break;
            case 4:
                // Opens the dashboard step for this server.
                GuidedStepFragment.add(getFragmentManager(), ServerFragment.newInstance(server));
                break;
            case 5:
                Class<? extends BaseGuidedFragment> instanceClass = server.getConfig().getExtraClass();
                try {
                    // The extra step is built through its no-argument constructor; if that fails,
                    // for example because none is accessible, the exception is printed and no step
                    // opens.
                    GuidedStepFragment.add(getFragmentManager(), instanceClass.getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void refreshSummaries() {
        Context context = getActivity();
        final GuidedAction genericAction = findActionById(1);
        // Sets each toggle row's displayed state from the stored preference for this source type,
        // then notifies the adapter at that row's position so it redraws.
        AppPreferences.setActionState(context, genericAction, AppPreferences.isServiceEnabled(context, Integer.valueOf(server.getSourceType().ordinal())));
        notifyActionChanged(findActionPositionById(1));

        final GuidedAction searchAction = findActionById(2);
        AppPreferences.setActionState(context, searchAction, AppPreferences.isServiceSearchEnabled(context, Integer.valueOf(server.getSourceType().ordinal())));
        notifyActionChanged(findActionPositionById(2));

        final GuidedAction searchGlobalAction = findActionById(3);
        AppPreferences.setActionState(context, searchGlobalAction, AppPreferences.isGlobalServiceSearchEnabled(context, Integer.valueOf(server.getSourceType().ordinal())));
        notifyActionChanged(findActionPositionById(3));
    }
}
