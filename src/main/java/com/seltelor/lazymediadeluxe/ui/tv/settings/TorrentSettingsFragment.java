/*
 * Builds the torrent section of the TV settings as a leanback guided step with its sub-pages. The
 * main page lists five rows: four open sub-pages (opening action, sources, result order,
 * recommended players), and one lets the result count be edited in place. Choices made on
 * sub-pages are written to AppPreferences, and refreshLabels reads them back to update the main
 * page's row labels each time the page resumes. Sub-pages are pushed with GuidedStepFragment.add;
 * the opening-action and order pages pop the back stack after a pick, while the sources and
 * recommended pages stay open after a click.
 */
package com.seltelor.lazymediadeluxe.ui.tv.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentOrder;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.AppUtils;
import com.seltelor.lazymediadeluxe.util.SystemUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.List;

public class TorrentSettingsFragment extends GuidedStepFragment {

    public static TorrentSettingsFragment newInstance() {
        return new TorrentSettingsFragment();
    }

    /**
     * Labels are refreshed here rather than in onCreateActions so that values changed on a
     * sub-page show up when this page comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLabels();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Context ctx = getActivity();
        // The top-level page has an empty breadcrumb; its sub-pages use this title as theirs.
        String title = ctx.getResources().getString(R.string.settings_torrent);
        String breadcrumb = "";
        String description = ctx.getResources().getString(R.string.settings);
        Drawable drawable = AppCompatResources.getDrawable(ctx, R.drawable.ic_settings_torrent);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, drawable);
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
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        actions.add(new GuidedAction.Builder(activity)
                .id(1)
                .title(getResources().getString(R.string.settings_torrent_openingaction))
                .build());
        actions.add(new GuidedAction.Builder(activity)
                .id(2)
                .title(getResources().getString(R.string.settings_torrent_sources))
                .build());
        // The count row shows the stored number as its editable title and the caption as its
        // description, so editing changes label1 directly.
        actions.add(new GuidedAction.Builder(activity)
                .id(3)
                .title(String.valueOf(AppPreferences.getTorrentResultCount(activity)))
                .description(getResources().getString(R.string.settings_torrent_results))
                .editable(true)
                .build());
        actions.add(new GuidedAction.Builder(activity)
                .id(4)
                .title(getResources().getString(R.string.settings_torrent_order))
                .build());
        actions.add(new GuidedAction.Builder(activity)
                .id(5)
                .title(getResources().getString(R.string.settings_torrent_recommended))
                .description(getResources().getString(R.string.settings_torrent_recommended_summary))
                .build());
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Only row 3 is editable. Text that is not a whole number leaves t at 0, so 0 is stored,
        // and the label is then rewritten from the preference, replacing what was typed.
        if (action.getId() == 3) {
            int t = 0;
            try {
                t = Integer.parseInt(action.getLabel1().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppPreferences.setTorrentResultCount(getActivity(), t);
            refreshLabels();
        }
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Row 3 has no case because it is changed by editing, not by clicking.
        switch ((int) action.getId()) {
            case 1:
                add(getFragmentManager(), new OpeningActionFragment());
                break;
            case 2:
                add(getFragmentManager(), new TorrentSourcesFragment());
                break;
            case 4:
                add(getFragmentManager(), createOrderPage(getActivity()));
                break;
            case 5:
                add(getFragmentManager(), RecommendedPlayersFragment.createWithDetails(true));
                break;
        }

    }

    /**
     * Lets the user pick how magnet links are opened: always ask, use the system default, or a
     * specific app returned by AppUtils.getMagnetHandlers. The choice is stored as "ask",
     * "default" or the app's package name, the same three forms refreshLabels reads.
     */
    public static class OpeningActionFragment extends GuidedStepFragment {
        private List<ResolveInfo> resolvedApps;
        /**
         * Stays -1 when no listed app matches the stored player, as for ask or default.
         */
        private int selectedPosition;

        @Override
        public void onStart() {
            super.onStart();
            // Restores the selection computed in onCreateActions
            setSelectedActionPosition(selectedPosition);
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context ctx = getActivity();
            String title = ctx.getResources().getString(R.string.settings_torrent_openingaction);
            String breadcrumb = ctx.getResources().getString(R.string.settings_torrent);
            String description = ctx.getResources().getString(R.string.settings);
            Drawable drawable = AppCompatResources.getDrawable(ctx, R.drawable.ic_settings_torrent);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, drawable);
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
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final Context ctx = getActivity();
            String selectedPlayer = AppPreferences.getTorrentPlayer(ctx);

            // Both header rows use id -1, which the click handler ignores.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(ctx.getString(R.string.settings_torrent_openingaction_group).toUpperCase())
                    .hasNext(false)
                    .build());

            // All choices share the default check set, so checking one clears the others.
            GuidedAction ask_action = new GuidedAction.Builder(getActivity())
                    .id(-10)
                    .title(ctx.getString(R.string.settings_torrent_openingaction_ask))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(selectedPlayer.equals("ask"))
                    .build();
            actions.add(ask_action);

            GuidedAction default_action = new GuidedAction.Builder(getActivity())
                    .id(-11)
                    .title(ctx.getString(R.string.settings_torrent_openingaction_default))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(selectedPlayer.equals("default"))
                    .build();
            actions.add(default_action);

            PackageManager pm = ctx.getPackageManager();

            // Kept in a field because the click handler maps an app row's id back to its entry by
            // index.
            resolvedApps = AppUtils.getMagnetHandlers(ctx);

            selectedPosition = -1;
            if (resolvedApps.size() > 0) {
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(-1)
                        .title(ctx.getString(R.string.settings_torrent_openingaction_listplayers).toUpperCase())
                        .hasNext(false)
                        .build());
                if (resolvedApps.size() > 0) {
                    int i = 0;
                    for (ResolveInfo ri : resolvedApps) {
                        String packageName = ri.activityInfo.applicationInfo.packageName;
                        boolean isChecked = selectedPlayer.equals(packageName);
                        // Ids run 0, 1, 2 in list order, matching positions in resolvedApps.
                        GuidedAction actionItem = new GuidedAction.Builder(getActivity())
                                .id(i)
                                .icon(ri.loadIcon(pm))
                                .title(AppUtils.getAppLabel(ctx, packageName))
                                .description(packageName)
                                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                                .checked(isChecked)
                                .build();
                        // Example: the third listed app, i = 2, is focused at position 6.
                        if (isChecked) {
                            // offset by the two headers and the ask/default options
                            selectedPosition = i + 4;
                        }
                        actions.add(actionItem);
                        i++;
                    }
                }
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity ctx = getActivity();
            switch ((int) action.getId()) {
                // The header chooses nothing and leaves the list open.
                case -1:
                    return;
                case -10:
                    AppPreferences.setTorrentPlayer(ctx, "ask");
                    break;
                case -11:
                    AppPreferences.setTorrentPlayer(ctx, "default");
                    break;
                default:
                    // Any other id is an app row's list index, resolved to that app's package
                    // name.
                    AppPreferences.setTorrentPlayer(ctx, resolvedApps.get((int)action.getId()).activityInfo.applicationInfo.packageName);
            }
            // Closing the page returns to the main page, whose onResume then shows the new player
            // label.
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Lists every TorrentSource as a row reflecting whether that source is enabled, and flips the
     * setting on each click without leaving the page.
     */
    public static class TorrentSourcesFragment extends GuidedStepFragment {
        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context ctx = getActivity();
            String title = ctx.getResources().getString(R.string.settings_torrent_sources);
            String breadcrumb = ctx.getResources().getString(R.string.settings_torrent);
            String description = ctx.getResources().getString(R.string.settings_torrent_sources_summary);
            Drawable drawable = AppCompatResources.getDrawable(ctx, R.drawable.ic_settings_torrent);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, drawable);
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
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            int i = 0;
            final Activity activity = getActivity();
            TorrentSource[] sources = TorrentSource.values();
            for (TorrentSource source : sources) {
                // Row ids are positions in TorrentSource.values(), which the click handler turns
                // back into a source with fromIndex.
                GuidedAction action = new GuidedAction.Builder(getActivity())
                        .id(i)
                        .title(source.toString())
                        .build();
                AppPreferences.setActionState(activity, action, AppPreferences.isSectionEnabled(activity, source));
                actions.add(action);
                i++;
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity activity = getActivity();
            int sourceIndex = (int)action.getId();
            TorrentSource source = TorrentSource.fromIndex(sourceIndex);
            // The stored flag is read fresh and inverted, so the preference and the row state
            // cannot drift apart.
            boolean isEnabled = AppPreferences.isSectionEnabled(activity, source);
            AppPreferences.setSectionEnabled(activity, source, !isEnabled);
            AppPreferences.setActionState(activity, action, !isEnabled);
            // The row id equals the source index, so it also locates the row to redraw with its
            // new state.
            notifyActionChanged(findActionPositionById(sourceIndex));
        }

    }

    /**
     * Suggests apps to install for playing or downloading torrents; each app row opens a store
     * page, and the page stays open afterwards.
     */
    public static class RecommendedPlayersFragment extends GuidedStepFragment {

        /**
         * showDetails decides whether the guidance panel shows texts and an icon or stays empty.
         */
        public static RecommendedPlayersFragment createWithDetails(boolean showDetails) {
            RecommendedPlayersFragment fragment = new RecommendedPlayersFragment();
            Bundle args = new Bundle();
            args.putBoolean("detal", showDetails);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Context ctx = getActivity();
            String title;
            String breadcrumb;
            String description;
            Drawable drawable;
            // Without details the panel gets empty texts and no drawable.
            if (getArguments().getBoolean("detal")) {
                title = ctx.getResources().getString(R.string.settings_torrent_recommended);
                breadcrumb = ctx.getResources().getString(R.string.settings_torrent);
                description = ctx.getResources().getString(R.string.settings_torrent_recommended_summary);
                drawable = AppCompatResources.getDrawable(ctx, R.drawable.ic_settings_torrent);
                return new GuidanceStylist.Guidance(title, description, breadcrumb, drawable);
            } else return new GuidanceStylist.Guidance("", "", "", null);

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
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final Context activity = getActivity();
            // The header row uses id -1, which has no case in the click handler, so clicking it
            // does nothing.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(-1)
                    .title(activity.getString(R.string.settings_torrent_recommended).toUpperCase())
                    .build());
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(1)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.acestreammedia))
                    .title("Ace Stream Media")
                    .description(R.string.settings_torrent_recommended_forplay)
                    .build());
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(2)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.utorrent))
                    .title("uTorrent")
                    .description(R.string.settings_torrent_recommended_fordownload)
                    .build());
            // Id 100 keeps the search row clear of the numbered app rows.
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(100)
                    .title(R.string.search_more)
                    .description(R.string.settings_torrent_recommended_searchmore)
                    .build());

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            Activity activity = getActivity();
            switch ((int) action.getId()) {
                case 1:
                    // The package opened depends on whether the device is a leanback device,
                    // choosing between the TV and the general variant of the app.
                    AppUtils.openPlayStore(activity, SystemUtils.isLeanbackDevice(activity) ? "org.acestream.media.atv" : "org.acestream.media");
                    break;
                case 2:
                    AppUtils.openPlayStore(activity, "com.utorrent.client");
                    break;
                case 100:
                    // Opens a store search for torrent players as a VIEW intent instead of a
                    // single app page.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=torrent%20player&c=apps"));
                    startActivity(intent);
                    break;
            }
        }

    }

    /**
     * Builds the result-order picker as a ChoiceFragment. The titles come from
     * TorrentOrder.titleIds, no icons are passed so the rows use check marks, and the current
     * order's ordinal is the preselected index. The picked list index is turned back into an order
     * with TorrentOrder.fromOrdinal and stored, so the title order has to follow the ordinals.
     */
    ChoiceFragment createOrderPage(final Context ctx) {
        ChoiceFragment orderChoice =
                ChoiceFragment.create(
                        getString(R.string.settings_torrent_order),
                        ctx.getResources().getString(R.string.settings),
                        getString(R.string.settings_torrent),
                        R.drawable.ic_settings_torrent,
                        StringUtils.getStrings(BaseApplication.getAppContext(), TorrentOrder.titleIds),
                        null,
                        AppPreferences.getTorrentOrder(ctx).ordinal()
                );
        orderChoice.setCallback(new ChoiceFragment.ChoiceCallback() {
            @Override
            public void onSelect(String name, int pos) {
                AppPreferences.setTorrentOrder(ctx, TorrentOrder.fromOrdinal(pos));
            }
        });
        return orderChoice;
    }

    /**
     * Writes the current preference values into three main-page rows and redraws each: row 1's
     * second label names the opening action, row 3's title shows the result count, and row 4's
     * second label names the sort order. It expects rows 1, 3 and 4 to exist, so it only works
     * after onCreateActions has run.
     */
    public void refreshLabels() {
        final Activity activity = getActivity();
        Action action = findActionById(1);
        String player = AppPreferences.getTorrentPlayer(activity);
        switch (player) {
            case "ask":
                action.setLabel2(getString(R.string.settings_torrent_openingaction_ask));
                break;
            case "default":
                action.setLabel2(getString(R.string.settings_torrent_openingaction_default));
                break;
            // Any other stored value is a package name, shown by its app label.
            default:
                action.setLabel2(AppUtils.getAppLabel(activity, player));
                break;
        }
        notifyActionChanged(findActionPositionById(1));
        action = findActionById(3);
        action.setLabel1(String.valueOf(AppPreferences.getTorrentResultCount(activity)));
        notifyActionChanged(findActionPositionById(3));
        action = findActionById(4);
        action.setLabel2(AppPreferences.getTorrentOrder(activity).getTitle(activity));
        notifyActionChanged(findActionPositionById(4));
    }

}
