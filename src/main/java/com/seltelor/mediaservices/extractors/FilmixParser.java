package com.seltelor.mediaservices.extractors;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

/**
 * Builds the Filmix video tree. The post id is read from the article page, and the player data
 * is POSTed through the article's own session, so the cookies of the article page go with it.
 */
public class FilmixParser {

    private static final String PLAYER_DATA_URL = "http://filmix.cc/api/movies/player_data";

    private final ArticleParser mArticle;

    public FilmixParser(ArticleParser article) {
        mArticle = article;
    }

    /**
     * One translation fills the root, several get a folder each. A translation holds either
     * "files" (a film) or "seasons" with "episodes" (a serial). Never null: on any failure the
     * folders built so far are returned.
     */
    public FolderItem parsePlaylist(Document doc) {
        FolderItem root = new FolderItem();
        try {
            String postId = HtmlUtils.getAttribute(doc.select("div#player").first(), "data-id");
            if (TextUtils.isEmpty(postId)) return root;

            ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
            headers.add(Pair.create("X-Requested-With", "XMLHttpRequest"));
            headers.add(Pair.create("Referer", mArticle.getArticleUrl()));
            String json = mArticle.httpPost(PLAYER_DATA_URL, "post_id=" + Uri.encode(postId), headers);
            if (TextUtils.isEmpty(json)) return root;

            String title = mArticle.getTitle();
            JSONArray translations = new JSONObject(json).getJSONArray("translations");
            for (int i = 0; i < translations.length(); i++) {
                JSONObject translation = translations.getJSONObject(i);
                String name = translation.optString("name");
                FolderItem target = translations.length() > 1 ? new FolderItem(name) : root;
                if (translation.has("seasons")) {
                    JSONArray seasons = translation.getJSONArray("seasons");
                    for (int s = 0; s < seasons.length(); s++) {
                        JSONObject seasonJson = seasons.getJSONObject(s);
                        FolderItem season = new FolderItem(seasonJson.getString("title"));
                        JSONArray episodes = seasonJson.getJSONArray("episodes");
                        for (int e = 0; e < episodes.length(); e++) {
                            JSONObject episodeJson = episodes.getJSONObject(e);
                            FolderItem episode = new FolderItem(episodeJson.getString("title"));
                            addFiles(episode, episodeJson.getJSONArray("files"),
                                    StringUtils.joinWithDot(title, season.getName(), episode.getName()));
                            season.addFolder(episode);
                        }
                        target.addFolder(season);
                    }
                } else {
                    addFiles(target, translation.getJSONArray("files"), StringUtils.joinWithDot(title, name));
                }
                if (target != root) root.addFolder(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Each entry {"quality": "720p", "url": "..."} becomes one file labelled with its quality.
     */
    private void addFiles(FolderItem folder, JSONArray files, String name) throws JSONException {
        for (int i = 0; i < files.length(); i++) {
            JSONObject item = files.getJSONObject(i);
            String quality = item.optString("quality");
            FileItem file = new FileItem(folder, ContentTypes.MediaType.video,
                    StringUtils.joinWithDot(name, quality), item.getString("url"));
            file.setAuthor(quality);
            file.setQuality(Quality.parse(quality));
            folder.addFile(file);
        }
    }
}
