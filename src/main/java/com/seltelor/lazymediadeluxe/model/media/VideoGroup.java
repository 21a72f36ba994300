/*
 * Holds an ordered list of video links, the index of the one to play and optional headers, and
 * starts an external player for the selected link. FileItem.buildGroup is one source of such
 * groups. launch reads the player setting and hands off to launchWith, which builds a VIEW Intent
 * aimed at that package.
 */
package com.seltelor.lazymediadeluxe.model.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoGroup implements Serializable {

    private ArrayList<VideoLink> links;
    private Integer selectedIndex;
    private PlayerHeaders headers;

    public VideoGroup(ArrayList<VideoLink> links, Integer selectedIndex, PlayerHeaders headers) {
        this.links = links;
        this.selectedIndex = selectedIndex;
        this.headers = headers;
    }

    public VideoLink getSelected() {
        // Returns null for a negative or too-large index, such as the -1 from buildGroup, so the
        // launch methods then start nothing.
        return selectedIndex >= 0 && links != null && selectedIndex < links.size() ? links.get(selectedIndex) : null;
    }

    public int getCount() {
        return links != null ? links.size() : 0;
    }

    public VideoLink getLink(int index) {
        return links != null && index >= 0 && index < links.size() ? links.get(index) : null;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public PlayerHeaders getHeaders() {
        return this.headers;
    }

    public void launch(Activity activity) {
        String type = AppPreferences.getVideoPlayer(activity);
        // For the values "standart" and "exoplayer" nothing is started here; any other setting is
        // used as the package name of the player.
        boolean hasPlayer = !type.equals("standart") && !type.equals("exoplayer");

        if (hasPlayer) {
            launchWith(activity, type);
        }
    }

    public void launchWith(Activity activity, String packageName) {
        VideoLink link = getSelected();

        if (link != null && !TextUtils.isEmpty(link.url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (headers != null) {
                    // attachTo fills a fresh Intent and adds the header array only for a package
                    // that passes isMxPlayer.
                    intent = headers.attachTo(packageName, new Intent(Intent.ACTION_VIEW));
                }
                intent.setPackage(packageName);
                intent.setDataAndType(Uri.parse(link.url), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                // Failures here, such as no activity for the package, are caught, logged and shown
                // as a warning toast.
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showWarningRes(activity, R.string.player_error);
            }
        }
    }
}
