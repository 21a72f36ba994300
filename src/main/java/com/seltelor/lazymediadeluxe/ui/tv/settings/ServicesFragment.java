/*
 * Lists every server from Services as a row whose action id is the server's source type ordinal,
 * with the server's title and subtitle. Clicking a row maps the id back through Services.getServer
 * and pushes that server's ServerSettingsFragment. On each resume, refreshServers sets every row's
 * icon from the stored enabled flag, so changes made on a pushed page show when the user comes
 * back.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.content.Context;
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
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.mediaservices.Services;

import java.util.List;

public class ServicesFragment extends GuidedStepFragment {


    public static ServicesFragment newInstance() {
        return new ServicesFragment();
    }


    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        return new Guidance(
                context.getResources().getString(R.string.settings_services),
                context.getResources().getString(R.string.settings_services_description),
                context.getResources().getString(R.string.settings),
                AppCompatResources.getDrawable(context, R.drawable.ic_settings_services)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshServers();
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

        for(Server server: Services.getAllServers()){
            // The ordinal serves as both the row id and the preference key, so each server must
            // have a distinct source type.
            int server_id = server.getSourceType().ordinal();
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(server_id)
                    .title(server.getTitle(context))
                    .description(server.getSubtitle(context))
                    .hasNext(true)
                    .build());

        }
    }

    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        int id = (int) action.getId();
        // Works only because each row id is a source type ordinal set in onCreateActions.
        Server server = Services.getServer(id);
        ServerSettingsFragment fragment = ServerSettingsFragment.createInstance(server);
        add(getFragmentManager(), fragment);
    }


    /**
     * Runs on every resume, after the rows exist; for each server it looks up the row by ordinal,
     * lets AppPreferences.setActionIcon pick the icon for the enabled flag, and redraws that row.
     */
    private void refreshServers(){
        Activity context = getActivity();
        for(Server server: Services.getAllServers()) {
            int action_id = server.getSourceType().ordinal();
            boolean enabled = AppPreferences.isServiceEnabled(context, action_id);
            AppPreferences.setActionIcon(context, findActionById(action_id), enabled);
            notifyActionChanged(findActionPositionById(action_id));
        }
    }

}
