/*
 * Parses a Kinokiwi film page into metadata, a video folder and similar titles; reviews are not
 * provided. For video, parseContent reads the movie id from div.film-widget into mMovieID and
 * queries the episodes service. A non-empty reply means a series, and each season key becomes a
 * folder. That folder holds mSeasonParser, which later fetches the season's playlist using
 * mMovieID and the folder's label. An empty reply means a single film, whose playlist entries
 * become files directly. Both paths build files with buildFile, and the season step only works
 * after parseContent has set mMovieID on the same instance.
 */
package com.seltelor.mediaservices.content;

import android.content.Context;
import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.ItemTransformer;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KINOKIWI_Article extends ArticleParser {


    /**
     * Placeholders are filled with String.replace. Movie id 123 and season 2 give
     * playlist.php?movie_id=123&group=2 for the season URL.
     */
    static final String KINOKIWI_EPISODES_URL = "http://www.kinokiwi.com/services/get_episodes.php?movie_id={s}";
    static final String KINOKIWI_PLAYLIST_URL = "http://www.kinokiwi.com/playlist.php?movie_id={s}";
    static final String KINOKIWI_EPISODES_SEASON = "http://www.kinokiwi.com/playlist.php?movie_id={id}&group={s}";


    public KINOKIWI_Article(Article article) {
        super(article);
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        ArticleInfo info = new ArticleInfo(this);

        try {
            info.description = HtmlUtils.getText(doc.select("p[itemprop=description]").first());
            info.genre = HtmlUtils.getElementText(doc.select("div.film-show__genres").first(), true);
            info.director = HtmlUtils.getText(doc.select("div.film-show-sticky__directors span[itemprop=name]").first());
            info.country = HtmlUtils.getElementText(doc.select("div.film-show__country-year").first(), true);
            info.imdbRating = HtmlUtils.getText(doc.select("span.imrating").first());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Video and photo are registered for every article, whatever the page contains.
        detectContent(ContentTypes.MediaType.video);
        detectContent(ContentTypes.MediaType.photo);
        return info;
    }

    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType mediaType) {
        super.parseContent(doc, mediaType);

        FolderItem result = new FolderItem();
        switch (mediaType) {
            case video:
                try {
                    // Stored in a field because the season step runs later, outside this method,
                    // and needs the id to build its URL.
                    mMovieID = HtmlUtils.getAttribute(doc.select("div.film-widget").first(), "data-id");
                    if (!TextUtils.isEmpty(mMovieID)) {
                        // Проверка на сериал
                        String data = HttpUtils.fetchText(KINOKIWI_EPISODES_URL.replace("{s}", mMovieID));
                        if (!TextUtils.isEmpty(data)) {
                            // A reply without an "episodes" object throws, and the catch returns
                            // whatever the folder holds so far.
                            JSONObject obj = new JSONObject(data);
                            obj = obj.getJSONObject("episodes");
                            Iterator<String> iterator = obj.keys();
                            // Seasons are numbered by their position in key order, not by the key
                            // text. Two keys give folders labelled "1" and "2", and mSeasonParser
                            // parses the label back into the group number.
                            Integer seasonNumber = 1;
                            while (iterator.hasNext()) {
                                String keySeason = iterator.next();
                                FolderItem folder = new FolderItem(StringUtils.capitalize(keySeason));
                                folder.setTransformer(mSeasonParser);
                                folder.setLabel(seasonNumber.toString());
                                result.addFolder(folder);
                                seasonNumber++;
                            }
                        } else {
                            // Это не сериал, используем другую ссылку
                            Document playlist = HttpUtils.getDocument(KINOKIWI_PLAYLIST_URL.replace("{s}", mMovieID));
                            if (playlist != null) {
                                // Every element with a lang attribute becomes one file, with no
                                // season or episode name.
                                Elements videos = playlist.select("[lang]");
                                if (videos != null) {
                                    for (Element el : videos) {
                                        result.addFile(buildFile(result, el, null, null));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    /**
     * The lang attribute is split on "|" and the second part becomes the source, so "ru|Dub" gives
     * source "Dub". Without a pipe the source stays unset. The file's title joins the title, season,
     * episode, label and type with dots; season and episode are null for single films.
     */
    private FileItem buildFile(FolderItem result, Element el, String seasonName, String seriesName) {
        FileItem file = new FileItem(result, ContentTypes.MediaType.video);
        String label = HtmlUtils.getAttribute(el, "label");
        String type = HtmlUtils.getAttribute(el, "type");
        String[] language = HtmlUtils.getAttribute(el, "lang").split("\\|");
        if (language.length > 1) file.setSource(language[1]);
        file.setTitle(StringUtils.joinWithDot(new String[]{getTitle(), seasonName, seriesName, label, type}));
        // The label is used both as the author and as one part of the title.
        file.setAuthor(label);
        return file;
    }

    /**
     * Stays null until parseContent finds a widget id; the season step reads it when building its
     * URL.
     */
    String mMovieID;

    /**
     * Attached to every season folder. onParse turns one season folder into episode folders,
     * fetched from the season playlist URL.
     */
    ItemTransformer mSeasonParser = new ItemTransformer(
            new ItemTransformer.Step() {
                @Override
                public FolderItem onParse(FolderItem item) {
                    Context context = BaseApplication.getAppContext();
                    FolderItem result = new FolderItem();
                    try {
                        // A label that is not a number throws here, and an empty folder is
                        // returned.
                        Integer seasonNumber = Integer.parseInt(item.getLabel());
                        // For label "2" the season name is the localized season string followed by
                        // " 2".
                        String seasonName = context.getString(R.string.season).concat(" ").concat(seasonNumber.toString());
                        // Получаем список эпизодов конкретного сезона
                        Document seasonDoc = HttpUtils.getDocument(
                                KINOKIWI_EPISODES_SEASON
                                        .replace("{id}", mMovieID)
                                        .replace("{s}", seasonNumber.toString())
                        );

                        // Обрабатываем список эпизодов
                        Elements items = seasonDoc.select("item");
                        // Episodes are numbered from 1 in document order. Each item becomes a
                        // folder named after the localized series string and its number, and every
                        // lang element inside it becomes a file.
                        Integer episodeNumber = 1;
                        for (Element item_ : items) {
                            FolderItem folder = new FolderItem(BaseApplication.getAppContext().getString(R.string.series).concat(" ").concat(episodeNumber.toString()));
                            Elements videos = item_.select("[lang]");
                            for (Element el : videos) {
                                String episodeName = context.getString(R.string.series).concat(" ").concat(episodeNumber.toString());
                                folder.addFile(buildFile(folder, el, seasonName, episodeName));
                            }
                            result.addFolder(folder);
                            episodeNumber++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            }
    );


    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        ArrayList<Article> result = new ArrayList<>();
        Elements listArticles = doc.select("ul.related-films li");
        if (listArticles != null) {
            for (Element el : listArticles) {
                Article article = new CoverArticle();
                article.setArticleUrl(StringUtils.appendPathIfRelative(
                        "http://www.kinokiwi.com",
                        HtmlUtils.getAttribute(el.select("a[itemprop=url]").first(), "href"))
                );
                // The thumbnail is cut from the inline style: "background-image:url(/img/a.jpg);"
                // becomes "/img/a.jpg", which is then resolved against the site root.
                article.setThumbUrl(StringUtils.appendPathIfRelative(
                        "http://www.kinokiwi.com",
                        HtmlUtils.getAttribute(el, "style").replace("background-image:url(", "").replace(");", "").trim())
                );
                article.setTitle(HtmlUtils.getText(el.select("span[itemprop=name]").first()));
                if (article.isValid())
                    result.add(article);
            }
        }
        return result;
    }

    @Override
    public ArrayList<Review> parseReview(Document doc, int page) {
        // Returns null for every page; this source offers no reviews.
        return null;
    }
}
