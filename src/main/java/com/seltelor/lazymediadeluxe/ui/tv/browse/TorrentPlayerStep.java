/*
 * Presents a guided step listing apps that handle magnet links for a TorrentRow, with the saved
 * torrent player preselected. An entry for recommended players is always added at the end.
 * buildActions reads the torrent, rebuilds players and computes selectedPosition, and onStart
 * applies that position. Choosing a player opens the magnet link in it, or falls back to the
 * torrent's own open method. Either way the torrent is recorded in the database and the activity
 * finishes.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.DatabaseHelper;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.settings.TorrentSettingsFragment.RecommendedPlayersFragment;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AppUtils;
import com.seltelor.lazymediadeluxe.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class TorrentPlayerStep extends GuidedStepFragment {
    
    /**
     * An action-list position, or -1 when the saved player is not among the handlers. For example,
     * if the saved player is the second handler (i = 1), this becomes 2.
     */
    private int selectedPosition;
    
    public static TorrentPlayerStep newInstance(TorrentRow torrentRow) {
        TorrentPlayerStep fragment = new TorrentPlayerStep();
        Bundle args = new Bundle();
        args.putSerializable("torrent", torrentRow);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Both fields are set in buildActions. The click handler depends on them, and each action id
     * indexes players.
     */
    TorrentRow torrent;
    List<ResolveInfo> players;

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the actions are built, so the position computed in buildActions is already
        // available.
        setSelectedActionPosition(selectedPosition);
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new ActionsStylist();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    public List<GuidedAction> buildActions() {
        List<GuidedAction> actions = new ArrayList<>();
        Context context = getActivity();
        torrent = (TorrentRow) getArguments().getSerializable("torrent");
        // Reset on each build, so a saved player that has since been removed leaves nothing
        // selected.
        selectedPosition = -1;
        PackageManager pm = context.getPackageManager();
        String curPlayer = AppPreferences.getTorrentPlayer(context);
        players = AppUtils.getMagnetHandlers(context);
        // The header is added only when handlers exist. The recommended entry is always added, so
        // with no handlers it is the only action.
        if (players.size() > 0) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(getString(R.string.settings_torrent_openingaction_listplayers).toUpperCase())
                    .hasNext(false)
                    .build());
            int i = 0;
            for (ResolveInfo player : players) {
                String packageName = player.activityInfo.applicationInfo.packageName;
                // Matches by package name. The header is counted, which is why the position is
                // offset by one.
                if (curPlayer.equals(packageName)) {
                    // The header sits above the players, at position 0.
                    selectedPosition = i + 1;
                }
                // The action id is the handler's index in players, which is what the default click
                // branch relies on.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(i)
                        .icon(player.loadIcon(pm))
                        .title(AppUtils.getAppLabel(context, packageName))
                        .build());
                i++;
            }
        }
        // Id -100 is handled separately on click and opens the recommended-players screen.
        actions.add(new GuidedAction.Builder(context)
                .id(-100)
                .title(getResources().getString(R.string.settings_torrent_recommended))
                .description(getResources().getString(R.string.settings_torrent_recommended_summary))
                .build());

        return actions;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Activity activity = getActivity();

        // Any id other than -1 (the header) and -100 is used as an index into players.
        switch ((int) action.getId()) {
            // The header does nothing, and the recommended entry keeps this screen open. Only the
            // player branch finishes the activity.
            case -1:
                break;
            case -100:
                // Pushes the recommended-players step through GuidedStepFragment.add on the same
                // fragment manager, so Back returns to this list.
                add(getFragmentManager(),
                        RecommendedPlayersFragment.createWithDetails(false));
                break;
            default:
                String packageName = players.get((int) action.getId()).activityInfo.applicationInfo.packageName;
                // If the package name is empty or the app is no longer installed, the torrent
                // opens through its own fallback. Otherwise the magnet link is sent to that app,
                // with an error toast on failure.
                if (TextUtils.isEmpty(packageName) ||
                        !AppUtils.isPackageInstalled(activity.getPackageManager(), packageName))
                    torrent.openInPlayer(activity);
                else
                    IntentUtils.openUrlInApp(activity, packageName, torrent.magnetLink,
                            R.string.toast_torrent_player_error);
                // The torrent is recorded after either open path, before the screen closes.
                DatabaseHelper.getInstance(activity).addVideoItem(torrent);
                getActivity().finish();
        }
    }
}
