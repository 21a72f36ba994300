/*
 * Extracts a film page's details, playable video files, related titles and user comments from its
 * HTML. parseBase fills ArticleInfo from fixed positions in the info block and marks the article
 * as video. parseContent then builds a folder tree of FileItem entries. It looks for a playlist
 * address in the page script and downloads and walks its JSON, or falls back to a comma-separated
 * file list embedded in the page. parseFile, buildFile, decodeComment and getFormat turn one
 * playlist entry into a file or a folder of variants, clean its caption and label it by
 * resolution. Relative links are resolved against the site root.
 */
package com.seltelor.mediaservices.content;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KINOKONG_Article extends ArticleParser {

    public KINOKONG_Article(Article article) {
        super(article);
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        ArticleInfo articleInfo = new ArticleInfo(this);
        try {
            articleInfo.description = HtmlUtils.getText(doc.select("div.full-kino-story").first());
            // Fields are picked by child index inside div.full-kino-info: 0 is genre, 1 duration,
            // 2 year and 4 country. If the order of those children changes, the wrong text is
            // stored without any error.
            articleInfo.country = HtmlUtils.getText(doc.select("div.full-kino-info div:eq(4) b").first());
            articleInfo.actors = HtmlUtils.joinElementTexts(doc.select("div.full-kino-info1 a"), ", ");
            articleInfo.genre = HtmlUtils.getText(doc.select("div.full-kino-info div:eq(0) b").first());
            articleInfo.year = HtmlUtils.getText(doc.select("div.full-kino-info div:eq(2) b").first());
            articleInfo.duration = HtmlUtils.getText(doc.select("div.full-kino-info div:eq(1) b").first());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the field parsing above threw, so video content is flagged for every
        // page that reaches this method.
        detectContent(ContentTypes.MediaType.video);
        return articleInfo;
    }

    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType mediaType) {
        super.parseContent(doc, mediaType);
        BaseApplication.getInstance();
        FolderItem root = new FolderItem();
        try {
            switch (mediaType) {
                case video:
                    // The playlist address is taken first from a script value pl:"...", then from
                    // a pl=... value ending at a quote. For pl:"/list.txt" the address is
                    // /list.txt.
                    String sourcePlaylist = StringUtils.substringBetween(doc.html(), "pl:\"", "\"").trim();
                    if (sourcePlaylist.equals("")) sourcePlaylist = StringUtils.substringBetween(doc.html(), "pl=", "\"").trim();
                    // With no playlist address, a file:"..." value is split on commas. Each part
                    // becomes a file in root, captioned with its resolution because the comment
                    // passed is empty.
                    if (sourcePlaylist.equals("")) {
                        String file = StringUtils.substringBetween(doc.html(), "file:\"", "\"").trim();
                        if (!TextUtils.isEmpty(file)) {
                            for (String item : file.split(",")) root.addFile(buildFile(root, "", item.trim()));
                        }
                    } else {
                        String sourcePl = httpGet(sourcePlaylist);
                        // Parsing starts at the first opening brace, so any text the response
                        // carries before the JSON object is skipped.
                        JSONObject jsonObject = new JSONObject(sourcePl.substring(sourcePl.indexOf("{")));
                        JSONArray jsonArrayPlayList = jsonObject.getJSONArray("playlist");
                        for (int i = 0; i < jsonArrayPlayList.length(); i++) {
                            JSONObject jsonObjectItem = jsonArrayPlayList.getJSONObject(i);
                            // An entry with a non-null nested playlist becomes a folder named by
                            // its decoded comment, holding that playlist's items. Any other entry
                            // is added to root as a single file or variant folder.
                            if (jsonObjectItem.has("playlist") && !jsonObjectItem.isNull("playlist")) {
                                FolderItem folderItem = new FolderItem(decodeComment(jsonObjectItem.getString("comment")));
                                JSONArray jsonArrayPlayItems = jsonObjectItem.getJSONArray("playlist");
                                for (int j = 0; j < jsonArrayPlayItems.length(); j++) {
                                    JSONObject jsonObjectPlayItem = jsonArrayPlayItems.getJSONObject(j);
                                    parseFile(folderItem, jsonObjectPlayItem);
                                }
                                root.addFolder(folderItem);
                            } else parseFile(root, jsonObjectItem);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Exceptions are caught per item, so a malformed entry is skipped while the calling loop
     * carries on with the rest of the playlist.
     */
    public void parseFile(FolderItem folderParent, JSONObject playItem) {
        try {
            String file = playItem.getString("file");
            String comment = decodeComment(playItem.getString("comment"));
            // A file value with two or more comma-separated parts becomes a subfolder named by the
            // comment, with one FileItem per part labelled by resolution. For a.mp4,b_720.mp4 this
            // gives two files, the second labelled 720p. For x.mp4, Java's split drops the
            // trailing empty part and leaves one part, so the value goes to buildFile, which
            // strips the comma.
            if (file.contains(",")) {
                // Попытка разбить видео на дорожки
                String[] files = file.split(",");
                if ((files != null) && (files.length > 1)) {
                    FolderItem folderFiles = new FolderItem(comment);
                    for (String item : files) {
                        FileItem fileItem = new FileItem(folderFiles, ContentTypes.MediaType.video, StringUtils.getFileName(item), item);
                        fileItem.setAuthor(getFormat(item));
                        folderFiles.addFile(fileItem);
                    }
                    folderParent.addFolder(folderFiles);
                    return;
                }
            }
            folderParent.addFile(buildFile(folderParent, comment, file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes the text encoding first, then turns <br> in lower or upper case into a space and
     * strips bold tags. Any other markup is left in the text.
     */
    public String decodeComment(String value) {
        return StringUtils.removeAll(
                StringUtils.fixEncoding(value)
                        .replace("<br>", " ")
                        .replace("<BR>", " ")
                , new String[] {"<b>", "</b>", "<B>", "</B>"});
    }

    /**
     * Commas are removed from the path before it is used as title source and playable source. The
     * caption is the comment, or the detected resolution when the comment is empty or null.
     */
    private FileItem buildFile(FolderItem parent, String comment, String path) {
        String file = path.replace(",","").trim();
        FileItem fileItem = new FileItem(parent, ContentTypes.MediaType.video);
        fileItem.setTitle(StringUtils.getFileName(file));
        fileItem.setSource(file);
        if (TextUtils.isEmpty(comment)) fileItem.setAuthor(getFormat(file));
        else fileItem.setAuthor(comment);
        return fileItem;
    }

    private String getFormat(String file) {
        // The checks run from lowest to highest and the first match wins, so a name containing
        // both 320. and _1080 is labelled 320p. A name with none of these markers gets an empty
        // label.
        if ((file.contains("320.")) || (file.contains("_320"))) return "320p";
        else if ((file.contains("480.")) || (file.contains("_480"))) return "480p";
        else if ((file.contains("720.")) || (file.contains("_720"))) return "720p";
        else if ((file.contains("1080.")) || (file.contains("_1080"))) return "1080p";
        else return "";
    }

    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        ArrayList<Article> articles = null;
        try {
            // Returns null rather than an empty list when the related block has no items or any
            // item throws.
            Elements divElemenets = doc.select("div[id=full-related] div.item");
            if (!divElemenets.isEmpty()) {
                articles = new ArrayList<Article>();
                // Основнйо список
                for (Element element : divElemenets) {
                    Article article = new CoverArticle();
                    article.setArticleUrl(StringUtils.appendPathIfRelative("http://kongkino.cc",
                            HtmlUtils.getAttribute(element.select("a").first(), "href")));
                    article.setThumbUrl(StringUtils.appendPathIfRelative("http://kongkino.cc",
                            HtmlUtils.getAttribute(element.select("img").first(), "src")));
                    article.setTitle(HtmlUtils.getText(element.select("div.fullstory-slider-title").first()));
                    if (article.isValid()) articles.add(article);
                }
            }
        } catch (Exception e) {
            articles = null;
            e.printStackTrace();
        }
        return articles;
    }

    @Override
    public ArrayList<Review> parseReview(Document doc, int page) {
        ArrayList<Review> comments = new ArrayList<>();
        try {
            // Each comment block yields a login, text, date and avatar, resolved against the site
            // root, and only entries passing isValid are kept. If an exception is thrown, the
            // reviews collected before it are still returned.
            Elements commentItems = doc.select("div[id^=comment-id]");
            if (commentItems != null) {
                for (Element itemComment : commentItems) {
                    String login = HtmlUtils.getElementText(itemComment.select("div.comm-login a").first(), true);
                    String text = HtmlUtils.getElementText(itemComment.select("div.comm-text").first(), true);
                    String date = HtmlUtils.getText(itemComment.select("span.comm-date").first());
                    String url = StringUtils.appendPathIfRelative("http://kongkino.cc",
                            HtmlUtils.getAttribute(itemComment.select("img").first(), "src"));
                    Review entry = new Review(login, text, date, url);
                    if (entry.isValid()) comments.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }
}
