/*
 * Shows an options list for a VideoGroup passed through the arguments, built around its selected
 * link. Video links get a play row, described with the default player's name, and a play-through
 * row that opens the SourcePlayerStep picker; every kind gets a share row. Play launches the
 * session with the stored player and finishes the activity, unless that player is unset or refused
 * by the session's headers, in which case the picker opens instead.
 */
package com.seltelor.lazymediadeluxe.ui.tv.browse;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.media.PlayerHeaders;
import com.seltelor.lazymediadeluxe.model.media.VideoLink;
import com.seltelor.lazymediadeluxe.model.media.VideoGroup;
import com.seltelor.lazymediadeluxe.ui.tv.cards2.ActionsStylist;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;

import java.util.List;

public class VideoOptionsFragment extends GuidedStepFragment {

    /**
     * Deserialized in onCreateActions and used by every click, so click handling needs the actions
     * to have been created.
     */
    VideoGroup session;

    public static VideoOptionsFragment newInstance(VideoGroup videoSession) {

        VideoOptionsFragment guidedStepFragment = new VideoOptionsFragment();

        //Собираем Bundle с аргументами
        Bundle arguments = new Bundle();
        arguments.putSerializable("sourcevideosession", videoSession);

        //Отправляем данные
        guidedStepFragment.setArguments(arguments);

        return guidedStepFragment;
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_TV_Options;
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist(){
        return new ActionsStylist();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                "",
                "",
                "",
                null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        session = (VideoGroup) getArguments().getSerializable("sourcevideosession");
        VideoLink videoLink = session.getSelected();

        // Only the video kind adds the player section; any other kind shows just the additional
        // header and the share row.
        switch (videoLink.kind) {
            case video:

                // Section headers use id -1, which no click case handles, so clicking them does
                // nothing.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(-1L)
                        .title(getString(R.string.player_video).toUpperCase())
                        .hasNext(false)
                        .build());

                actions.add(new GuidedAction.Builder(getActivity())
                        .id(1L)
                        .title(getString(R.string.player_video_play))
                        .hasNext(false)
                        .description(
                                AppPreferences.getVideoPlayerName(getActivity()))
                        .build());

                // hasNext marks this row as leading to a further step, the player picker.
                actions.add(new GuidedAction.Builder(getActivity())
                        .id(2L)
                        .title(getString(R.string.player_video_play_through))
                        .hasNext(true)
                        .build());

                break;
        }

        actions.add(new GuidedAction.Builder(getActivity())
                .id(-1L)
                .title(getString(R.string.additional).toUpperCase())
                .hasNext(false)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(3L)
                .title(getString(R.string.share))
                .hasNext(false)
                .build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction guidedAction) {

        Activity a = getActivity();

        switch ((int)guidedAction.getId()){
            case 1:
                // Если плеер по умолчанию не задан или не разрешён для этого видео,
                // то показываем окно выбора плеера
                String pv = AppPreferences.getVideoPlayer(a);
                PlayerHeaders headers = session.getHeaders();

                // With null headers no player check is made, so only an empty player setting opens
                // the picker. A stored player that the headers refuse also opens the picker
                // instead of launching.
                if ((TextUtils.isEmpty(pv)) ||
                        ((headers != null) && (!headers.isAllowed(pv)))) {
                    add(getFragmentManager(), SourcePlayerStep.newInstance(session));
                } else {
                    session.launch(getActivity());
                    // Launching ends the whole options activity, while the picker path keeps it
                    // open.
                    getActivity().finish();
                }
                break;
            case 2:
                add(getFragmentManager(), SourcePlayerStep.newInstance(session));
                break;

            case 3:
                // Shares the title and url of the link currently selected in the session.
                DisplayUtils.share(a, session.getSelected().title, session.getSelected().url);
                break;
        }
    }

}
