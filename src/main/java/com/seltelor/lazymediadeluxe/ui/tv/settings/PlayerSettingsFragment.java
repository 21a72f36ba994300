/*
 * Shows one row for the default video player, whose subtitle is the app label of the stored
 * preference, and opens PlayerChoiceFragment when that row is clicked. The subtitle is recomputed
 * in onResume, so a choice saved on that screen shows once this step is visible again.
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
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AppUtils;

import java.util.List;

public class PlayerSettingsFragment extends GuidedStepFragment {

    public static PlayerSettingsFragment createInstance(Server currentSection) {
        return new PlayerSettingsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSummary();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        String title = context.getResources().getString(R.string.settings_player);
        String description = context.getResources().getString(R.string.settings);
        return new GuidanceStylist.Guidance(title, description, "", AppCompatResources.getDrawable(context, R.drawable.ic_settings_player));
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
        // The id 1 is shared with onGuidedActionClicked and updateSummary, which both look the row
        // up by it.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(1)
                .title(getResources().getString(R.string.settings_player_default))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        switch ((int) action.getId()) {
            case 1:
                // add pushes the choice step onto the back stack, so its popBackStack returns
                // here.
                add(getFragmentManager(), new PlayerChoiceFragment());
                break;
        }
    }

    private void updateSummary() {
        Context context = getActivity();
        // Fallback subtitle used when the label lookup throws.
        String value = "unknow";
        try {
            value = AppUtils.getAppLabel(getActivity(), AppPreferences.getVideoPlayer(context));
        } catch (Exception e) {
            // keep the fallback label
        }
        // Writing label2 alone does not redraw the row; notifyActionChanged with its position
        // does.
        findActionById(1).setLabel2(value);
        notifyActionChanged(findActionPositionById(1));
    }
}
