package com.seltelor.mediaservices.extractors;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the player setup of a Putstream iframe page: the "sources: [...]" array of
 * {"file", "label"} objects becomes one video file per entry.
 */
public class PutstreamParser {

    /**
     * Never null: an empty folder when the iframe URL is empty, the page cannot be fetched or
     * has no sources. Relative file URLs are resolved against the iframe URL.
     */
    public static FolderItem parseSources(String title, String iframeUrl) {
        FolderItem result = new FolderItem(title);
        try {
            if (TextUtils.isEmpty(iframeUrl)) return result;
            String pageUrl = StringUtils.normalizeUrl(iframeUrl);
            String html = HttpUtils.fetchText(pageUrl);
            if (TextUtils.isEmpty(html)) return result;
            String sources = StringUtils.substringBetween(html, "sources: [", "]");
            if (TextUtils.isEmpty(sources)) return result;

            // substringBetween drops the brackets, so they are put back for the JSON parser.
            JSONArray items = new JSONArray("[" + sources + "]");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String label = item.optString("label");
                String source = StringUtils.resolveUrl(pageUrl, item.getString("file"));
                FileItem file = new FileItem(result, ContentTypes.MediaType.video,
                        StringUtils.joinWithDot(title, label), source);
                file.setAuthor(label);
                file.setQuality(Quality.parse(label));
                result.addFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
