/*
 * Shows the installed external video players as a single-choice list and stores the clicked one as
 * the default player preference. onCreateActions builds the list from AppUtils.getVideoPlayers,
 * checks the entry equal to the stored preference, and records its row so onStart can move the
 * selection there. A click saves the player name and pops the step.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AppUtils;

import java.util.List;

public class PlayerChoiceFragment extends GuidedStepFragment {

    /**
     * List position of the checked player, or -1 when none matches; it is set in onCreateActions
     * and read in onStart.
     */
    private int selectedPosition;
    /**
     * Kept so a click can map an action id back to a player name, since the ids are indexes into
     * this list.
     */
    private List<String> externalPlayers;

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateActions has filled selectedPosition, so the focus lands on
        // the stored default player.
        setSelectedActionPosition(selectedPosition);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context context = getActivity();
        String title = context.getResources().getString(R.string.settings_player_default);
        String description = context.getResources().getString(R.string.settings);
        String breadcrumb = context.getResources().getString(R.string.settings_player);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, AppCompatResources.getDrawable(context, R.drawable.ic_settings_player));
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
        String defPlayer = AppPreferences.getVideoPlayer(context);
        externalPlayers = AppUtils.getVideoPlayers(context);
        selectedPosition = -1;
        // With no external players nothing is added, not even the header.
        if (externalPlayers.size() > 0) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(context.getString(R.string.player_external).toUpperCase())
                    .build());
            int pos = 0;
            for (String currentExternalPlayer : externalPlayers) {
                // Only the player equal to the stored preference starts checked, and all entries
                // share the default check set so they act as one radio group.
                boolean current = defPlayer.equals(currentExternalPlayer);
                Drawable appicon = AppUtils.getAppIcon(context, currentExternalPlayer);
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(pos)
                        .icon(appicon)
                        .title(AppUtils.getAppLabel(context, currentExternalPlayer))
                        .description(currentExternalPlayer)
                        .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .checked(current)
                        .build());
                // the header action occupies the first position
                if (current)
                    selectedPosition = pos + 1;
                pos++;
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context context = getActivity();
        switch ((int) action.getId()) {
            // Ids 1000 and 1001 store fixed player names, the header (-1) chooses nothing and leaves
            // the list open. Any other id is an index into externalPlayers.
            case -1:
                return;
            case 1000:
                AppPreferences.setVideoPlayer(context, "standart");
                break;
            case 1001:
                AppPreferences.setVideoPlayer(context, "exoplayer");
                break;
            default:
                // For example, id 2 stores the third entry of externalPlayers.
                AppPreferences.setVideoPlayer(context, externalPlayers.get((int) action.getId()));
        }
        // Every saving branch closes the step and returns to the previous screen.
        getFragmentManager().popBackStack();
    }
}
