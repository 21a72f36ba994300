/*
 * Turns a fetched video page into article details, a playable folder tree and a list of similar
 * titles. parseBase reads the description from a script element, with a fallback to inline markup.
 * It then takes year, country, duration and the link lists for genre, director and actors from
 * quoted fields in the raw HTML. parseContent handles video only: it rebuilds JSON from the page's
 * playlist fragments and turns each track or episode into a FileItem labelled 720p. parseSimilar
 * maps each cover tile to a CoverArticle, and parseReview returns null.
 */
package com.seltelor.mediaservices.content;

import android.content.Context;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import static com.seltelor.lazymediadeluxe.util.HtmlUtils.getAttribute;
import static com.seltelor.lazymediadeluxe.util.HtmlUtils.joinElementTexts;
import static com.seltelor.lazymediadeluxe.util.HtmlUtils.getText;
import static com.seltelor.lazymediadeluxe.util.StringUtils.appendPathIfRelative;
import static com.seltelor.lazymediadeluxe.util.StringUtils.joinWithDot;
import static com.seltelor.lazymediadeluxe.util.StringUtils.substringBetween;

public class TIVIO_Article extends ArticleParser {
    public TIVIO_Article(Article article) {
        super(article);
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        ArticleInfo info = new ArticleInfo(this);
        // The page is serialized once so the string scans below can search inline script text,
        // which CSS selectors cannot reach.
        String docString = doc.html();
        org.jsoup.select.Elements elements;
        // Описание
        elements = doc.select("script[id=tivioData-video-description-text]");
        info.description = getText(elements.first());
        // When the script element is missing or empty, the description is taken from the text
        // between the end marker of the preceding block and the next closing script tag.
        if (TextUtils.isEmpty(info.description))
            info.description = substringBetween(docString, "<!--TEnd--></div><br />", "</script>");
        // Год, страна производства, длительность
        info.year = substringBetween(docString, "year: '", "'");
        info.country = substringBetween(docString, "country: '", "'");
        info.duration = substringBetween(docString, "time: '", "'");
        // Остальные атрибуты
        try {
            // Genre, director and actors are stored as HTML snippets of links. Each snippet is
            // parsed on its own and its anchor texts are joined with commas, so two genre links
            // become "A, B".
            String tag_c = substringBetween(docString, "genre: '", "'");
            org.jsoup.select.Elements tag_элементы = org.jsoup.Jsoup.parse(tag_c).select("a");
            info.genre = joinElementTexts(tag_элементы, ", ");

            tag_c = substringBetween(docString, "director: '", "'");
            tag_элементы = org.jsoup.Jsoup.parse(tag_c).select("a");
            info.director = joinElementTexts(tag_элементы, ", ");

            tag_c = substringBetween(docString, "actors: '", "'");
            tag_элементы = org.jsoup.Jsoup.parse(tag_c).select("a");
            info.actors = joinElementTexts(tag_элементы, ", ");
        } catch (Exception e) {
            // An exception here leaves the remaining fields of genre, director and actors unset,
            // while year, country, duration and description are already filled.
            e.printStackTrace();
        }

        // Producer is always set to an empty string, since this page layout gives no value for it.
        info.producer = "";

        // Content
        detectContent(ContentTypes.MediaType.video);
        // Video and photo are both announced whatever the page holds; parseContent yields items
        // only for video, and photo falls to the default branch and returns an empty folder.
        detectContent(ContentTypes.MediaType.photo);

        return info;
    }

    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType contentType) {
        super.parseContent(doc, contentType);

        FolderItem folderContent = new FolderItem();
        switch (contentType) {
            case video:
                try {
                    String docString = doc.html();
                    // First form: an array after playlist: [. The text up to the first ] is
                    // wrapped as {"playlist":[...]} so org.json can read it as an array of track
                    // objects.
                    String playlistSource = substringBetween(docString, "playlist: [", "]");
                    if (!TextUtils.isEmpty(playlistSource)) {
                        playlistSource = "{\"playlist\":[" + playlistSource + "]}";
                        JSONObject jsonPlaylist = new JSONObject(playlistSource);
                        JSONArray jsonArray = jsonPlaylist.getJSONArray("playlist");
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject track = (JSONObject) jsonArray.get(i);
                            // A track without a comment takes the article title, so several such
                            // tracks show the same name.
                            String title = track.has("comment") ? track.getString("comment") : mTitle;
                            String file = track.getString("file");
                            FileItem itemFile = new FileItem(folderContent, ContentTypes.MediaType.video, title, file);
                            // The author field is set to the fixed text 720p; nothing on the page
                            // is read for it.
                            itemFile.setAuthor("720p");
                            folderContent.addFile(itemFile);
                        }
                    }

                    // Second form, tried even after the first matched, so both can add to the same
                    // folder. The captured text runs from after playlist: { to the first comma
                    // followed by a newline. It is wrapped with one closing brace, so the captured
                    // text must itself close the inner object.
                    playlistSource = substringBetween(docString, "playlist: {", ",\n");
                    if (!TextUtils.isEmpty(playlistSource)) {
                        playlistSource = "{\"playlist\":{" + playlistSource + "}";
                        // A seasons key selects the nested season-to-episode map; otherwise a
                        // movies array is expected.
                        if (playlistSource.contains("\"seasons\"")) {
                            JSONObject jsonPlaylist = new JSONObject(playlistSource);
                            // The application context supplies the localized season and series
                            // words used in the folder and item titles.
                            Context appliccontext = BaseApplication.getAppContext();
                            JSONObject jsonObject = jsonPlaylist.getJSONObject("playlist").getJSONObject("seasons");
                            Iterator<String> jsonKeysS = jsonObject.keys();
                            while(jsonKeysS.hasNext()) {
                                String season = jsonKeysS.next();
                                // The folder label is the season word, a space and the key, so key
                                // 2 gives the season word followed by " 2".
                                String seasonTitle = appliccontext.getString(R.string.season).concat(" ").concat(season);
                                FolderItem folderSeason = new FolderItem(seasonTitle);
                                JSONObject jsonObjectS = jsonObject.getJSONObject(season);
                                Iterator<String> jsonKeysE = jsonObjectS.keys();
                                while(jsonKeysE.hasNext()) {
                                    String episode = jsonKeysE.next();
                                    JSONObject episodeInfo = jsonObjectS.getJSONObject(episode);
                                    // Episode items are parented to their season folder, while the
                                    // flat tracks point at folderContent.
                                    FileItem itemFile = new FileItem(folderSeason, ContentTypes.MediaType.video);
                                    itemFile.setSource(episodeInfo.getString("file"));
                                    String episodeTitle = appliccontext.getString(R.string.series).concat(" ").concat(episode);
                                    // The title is a display path joined from both titles; the
                                    // playable file goes to setSource.
                                    itemFile.setTitle(joinWithDot(new String[]{seasonTitle, episodeTitle}));
                                    itemFile.setAuthor("720p");
                                    folderSeason.addFile(itemFile);
                                }
                                // The season folder is attached only after all its episodes are
                                // added.
                                folderContent.addFolder(folderSeason);
                            }
                        } else {
                            JSONObject jsonPlaylist = new JSONObject(playlistSource);
                            // The movies array is handled exactly like the flat track list above.
                            JSONArray jsonArray = jsonPlaylist.getJSONObject("playlist").getJSONArray("movies");
                            for(int i=0; i<jsonArray.length(); i++) {
                                JSONObject track = (JSONObject) jsonArray.get(i);
                                String title = track.has("comment") ? track.getString("comment") : mTitle;
                                String file = track.getString("file");
                                FileItem itemFile = new FileItem(folderContent, ContentTypes.MediaType.video, title, file);
                                itemFile.setAuthor("720p");
                                folderContent.addFile(itemFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error stops processing at that point, but items already added stay
                    // in the returned folder.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // The returned folder is never null; it is empty for non-video types or when nothing
        // matched.
        return folderContent;
    }

    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        ArrayList<Article> ResultS = null;
        try {
            org.jsoup.select.Elements элементы;
            Article Result;

            элементы = doc.select("div.custom-3");
            // No tiles gives null rather than an empty list, and an exception also resets the
            // result to null.
            if (элементы.isEmpty()) return null;

            ResultS = new ArrayList<>();
            for(Element item : элементы) {
                Result = new CoverArticle();
                Result.setArticleUrl(appendPathIfRelative("http://tivio.net", getAttribute(item.select("a").first(), "href")));
                // The thumbnail is the text inside background:url( and ) in the style of the last
                // img in the tile, then made absolute against the site base.
                String thumb = substringBetween(getAttribute(item.select("img").last(), "style"), "background:url(", ")");
                thumb = appendPathIfRelative("http://tivio.net", thumb);
                Result.setThumbUrl(thumb);
                Result.setTitle(getText(item.select("div.c3title").first()));

                // Tiles that fail isValid are dropped, so the list can be empty but not null.
                if (Result.isValid()) ResultS.add(Result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResultS = null;
        }
        return ResultS;
    }

    @Override
    public ArrayList<Review> parseReview(Document doc, int pageNumber) {
        // This source gives no reviews, so callers receive null for every page number.
        return null;
    }

}
