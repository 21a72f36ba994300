/*
 * Parses an HLS master playlist into a folder of video file items, one per variant stream. Each
 * #EXT-X-STREAM-INF line starts a new item and reads its RESOLUTION attribute, and the following
 * non-comment line sets its source. An item is added only if it has a source, either when the next
 * stream tag arrives or after the last line. The method returns null when no variant was added.
 */
package com.seltelor.lazymediadeluxe.util;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.content.ContentTypes.MediaType;

public class PlaylistParser {

    /**
     * url names the folder and is passed to appendSuffix for each file; title labels the folder.
     */
    public static FolderItem parse(String content, String url, String title) {

        FolderItem result = new FolderItem(url, title);
        if (!TextUtils.isEmpty(content)) {
            result = new FolderItem(url, title);
            String[] lines = content.split("\n");
            if (lines!=null) {
                FileItem file = null;
                for(String line : lines) {
                    if (!TextUtils.isEmpty(line)) {
                        // Other tag and comment lines, such as #EXTM3U or #EXT-X-VERSION, are
                        // ignored.
                        if (line.startsWith("#")) {
                            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                                if (file!=null && file.hasSource()) {
                                    file.appendSuffix(url);
                                    result.addFile(file);
                                }
                                file = new FileItem(result, MediaType.video);
                                String values_line = line.replace("#EXT-X-STREAM-INF:","");
                                // A quoted value containing commas, such as CODECS="avc1,mp4a", is
                                // broken into pieces that fail the two-part check below and are
                                // skipped; RESOLUTION is unaffected.
                                String[] values = values_line.split(",");
                                if (values!=null) {
                                    for(String item :values) {
                                        String[] pair = item.split("=");
                                        // Only exact name=value pairs are used.
                                        // "RESOLUTION=1280x720" gives the author "HLS • 1280x720"
                                        // and the quality Quality.parse("1280x720"); other
                                        // attributes are ignored.
                                        if (pair!=null && pair.length==2) {
                                            switch (pair[0]) {
                                                case "RESOLUTION" :
                                                    file.setAuthor(StringUtils.joinNonEmpty(" \u2022 ", new String[]{"hls".toUpperCase(), pair[1]}));
                                                    file.setQuality(Quality.parse(pair[1]));
                                                    break;
                                                default: break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // A second URI line before the next tag overwrites the source. URI
                            // lines before any stream tag are dropped because file is still null.
                            if (!TextUtils.isEmpty(line) && file!=null) file.setSource(line);
                        }
                    }
                }
                // Adds the last pending variant, which no following tag would otherwise add.
                if (file!=null && file.hasSource()) {
                    file.appendSuffix(url);
                    result.addFile(file);
                }
            }
        }
        // Empty content, or content without a stream tag that got a source, gives null rather than
        // an empty folder.
        return (result.getChildCount() > 0) ? result : null;
    }

}
