/*
 * Turns one file id into a tree of video files by asking the player's sources endpoint.
 * parseSources builds a form body from the id and the three stored values of
 * TREETV_ExtendedSettings, posts it through this instance's session with fixed User-Agent, Origin
 * and X-Requested-With headers, and walks the JSON array it gets back. A single section puts its
 * files straight into the root, while several sections get one named subfolder each. Exceptions
 * are printed and the root is returned as built so far.
 */
package com.seltelor.mediaservices.extractors;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppConstants;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.util.HttpSession;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.content.TREETV_ExtendedSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the tree.tv player for the sources of one file id. The request carries the stored
 * fingerprint (see TREETV_ExtendedSettings) and the same Origin and User-Agent that
 * TREETV_Article hands to the video player.
 */
public class TreeTvParser {

    /**
     * Serves both as the base of SOURCES_URL and as the Origin header value, so the two always
     * name the same host.
     */
    private static final String PLAYER_URL = "http://player.tree.tv";
    private static final String SOURCES_URL = PLAYER_URL + "/guard/sources";

    /**
     * Created with the field, so each TreeTvParser posts through its own HttpSession and a new
     * instance starts with a new one.
     */
    private final HttpSession mSession = new HttpSession();

    /**
     * The answer is a JSON array of sections {"name", "sources": [{"src", "label"}]}. A single
     * section fills the root, several get a folder each. Never null: empty on any failure.
     */
    public FolderItem parseSources(String fileId) {
        FolderItem root = new FolderItem();
        try {
            Context context = BaseApplication.getAppContext();
            // Every value is passed through Uri.encode so an '&' or '=' inside it cannot split the
            // form body; a file id "a&b" is sent as "a%26b".
            String body = "file=" + Uri.encode(fileId)
                    + "&hash=" + Uri.encode(TREETV_ExtendedSettings.getHash(context))
                    + "&useragent=" + Uri.encode(TREETV_ExtendedSettings.getUseragent(context))
                    + "&components=" + Uri.encode(TREETV_ExtendedSettings.getComponents(context));

            ArrayList<Pair<String, String>> headers = new ArrayList<>();
            headers.add(Pair.create("User-Agent", AppConstants.USER_AGENT));
            headers.add(Pair.create("Origin", PLAYER_URL));
            headers.add(Pair.create("X-Requested-With", "XMLHttpRequest"));
            String json = mSession.post(SOURCES_URL, body, headers);
            // A null or empty reply returns the empty root before any JSON parsing.
            if (TextUtils.isEmpty(json)) return root;

            JSONArray sections = new JSONArray(json);
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                String name = section.optString("name");
                // With sections "A" and "B", each gets its own folder that is hung on the root
                // below; with one section, its files go into the root itself and its name still
                // prefixes the file names.
                FolderItem target = sections.length() > 1 ? new FolderItem(name) : root;
                JSONArray sources = section.getJSONArray("sources");
                for (int j = 0; j < sources.length(); j++) {
                    JSONObject source = sources.getJSONObject(j);
                    String label = source.optString("label");
                    // The file name joins section name and label with a dot, the label also
                    // becomes the author, and Quality.parse reads it for the quality.
                    FileItem file = new FileItem(target, ContentTypes.MediaType.video,
                            StringUtils.joinWithDot(name, label), source.getString("src"));
                    file.setAuthor(label);
                    file.setQuality(Quality.parse(label));
                    target.addFile(file);
                }
                // The check is by identity, so the root is never added to itself, and a subfolder
                // is attached only after all its files are in.
                if (target != root) root.addFolder(target);
            }
        } catch (Exception e) {
            // A section without "sources" or a source without "src" throws here and ends the loop;
            // sections handled before it stay in the root.
            e.printStackTrace();
        }
        return root;
    }
}
