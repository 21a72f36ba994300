/*
 * Presents a guided step that lists installed external video players for a VideoGroup. Players
 * that the group's headers do not allow are hidden. Action id -1 is a header, and each player
 * action's id is its index in players. Picking a player launches the group with that package and
 * stores it as the default player if none is saved yet. Every click ends by finishing the
 * activity.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.media.PlayerHeaders;
import com.seltelor.lazymediadeluxe.model.media.VideoGroup;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AppUtils;

import java.util.List;

public class SourcePlayerStep extends GuidedStepFragment {

    VideoGroup session;
    /**
     * Filled in onCreateActions. The click handler uses it to turn an action id back into a
     * package name.
     */
    List<String> players;

    public static SourcePlayerStep newInstance(VideoGroup videoSession) {
        SourcePlayerStep fragment = new SourcePlayerStep();
        Bundle args = new Bundle();
        args.putSerializable("sourcevideosession", videoSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_TV_Options;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // An empty guidance, so the step shows only its action list.
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Context context = getActivity();
        session = (VideoGroup) getArguments().getSerializable("sourcevideosession");
        context.getPackageManager();

        //Проигрыватель
        players = AppUtils.getVideoPlayers(context);
        // With no players the step has no actions at all, not even the header.
        if (players.size() > 0) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getString(R.string.player_external).toUpperCase())
                    .hasNext(false)
                    .build());
            // pcount grows for every player, including hidden ones, so each id stays equal to the
            // player's index. For example, with players a, b, c and b not allowed, the actions
            // have ids 0 and 2.
            int pcount = 0;
            PlayerHeaders headers = session.getHeaders();
            for (String player : players) {
                // When the group has no headers, every player is listed.
                if (headers == null || (
                        headers != null &&
                        headers.isAllowed(player)
                )) {
                    Drawable appIcon = AppUtils.getAppIcon(context, player);
                    actions.add(new GuidedAction.Builder(getActivity())
                            .id(pcount)
                            .icon(appIcon)
                            .title(AppUtils.getAppLabel(context, player))
                            .build());
                }
                pcount++;
            }
        }

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Activity activity = getActivity();

        switch ((int) action.getId()) {
            // These ids, and the header (-1), only close the screen.
            case -1:
            case 1000:
            case 1001:
                break;
            default:
                //Сохраняем выбранный плеер
                String playerPackageName = players.get((int) action.getId());
                // The chosen player is saved only when no player is stored yet, so an existing
                // choice is never overwritten.
                String curplayer = AppPreferences.getVideoPlayer(activity);
                if (TextUtils.isEmpty(curplayer))
                    AppPreferences.setVideoPlayer(activity, playerPackageName);
                session.launchWith(getActivity(), playerPackageName);
                break;
        }
        // Reached for every action, so any click closes the screen.
        getActivity().finish();

    }

}
