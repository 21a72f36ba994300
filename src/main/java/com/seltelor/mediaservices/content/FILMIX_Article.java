/*
 * Parses a Filmix film page into metadata, media folders, similar titles and reviews. parseBase
 * reads the itemprop and class based fields and registers video, plus photo when the active frames
 * tab has a link. It also saves the FILMIXNET cookie to app preferences, where
 * FILMIX_ListArticles.getFilmixnetCookie reads it for search requests. parseContent then builds
 * the folder for a chosen media type: video goes to FilmixParser, and photo loads the linked
 * frames page. parseSimilar and parseReview turn slider items and comment boxes into entries and
 * drop any that fail isValid.
 */
package com.seltelor.mediaservices.content;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.extractors.FilmixParser;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FILMIX_Article extends ArticleParser {

    public FILMIX_Article(Article article) {
        super(article);
        this.setFilterCookie(new String[]{"x424"});
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        ArticleInfo info = new ArticleInfo(this);
        String frames = null;

        // All fields share one try block. An exception while reading one field leaves that field
        // and every later one unset, frames included, and the partly filled info is still
        // returned.
        try {
            info.originalTitle = HtmlUtils.getText(doc.select("div[itemprop=alternativeHeadline]").first());
            info.description = HtmlUtils.getText(doc.select("div.full-story").first());
            info.genre = HtmlUtils.joinElementTexts(doc.select("a[itemprop=genre]"), ", ");
            info.actors = HtmlUtils.joinElementTexts(doc.select("div.actors span[itemprop=name]"), ", ");
            info.director = HtmlUtils.joinElementTexts(doc.select("span[itemprop=director] a span"), ", ");
            info.scenario = HtmlUtils.joinElementTexts(doc.select("span[itemprop=author] a span"), ", ");
            info.country = HtmlUtils.joinElementTexts(doc.select("div.contry a"), ", ");
            info.year = HtmlUtils.getText(doc.select("div.year span.item-content a").first());
            info.duration = HtmlUtils.getText(doc.select("div.duration span.item-content").first());
            info.imdbRating = HtmlUtils.getText(doc.select("span.imdb div").first());
            info.kinopoiskRating = HtmlUtils.getText(doc.select("span.kinopoisk div").first());
            // This href only decides whether photo is offered here; parseContent reads the same
            // selector again from the document it is given.
            frames = HtmlUtils.getAttribute(doc.select("li.active[data-id=frames] a").first(), "href");
        } catch (Exception ignored) {
        }

        // Video is offered for every article. Photo is offered only when the active frames tab
        // link carries an href.
        detectContent(ContentTypes.MediaType.video);
        if (!TextUtils.isEmpty(frames))
            detectContent(ContentTypes.MediaType.photo);

        // The FILMIXNET cookie comes from the base parser's cookie store. An empty value leaves
        // any cookie already saved in preferences untouched, so later search headers keep using
        // it.
        String cookie_filmixnet = getCookie(FILMIX_ListArticles.COOKIE_FILMIXNET);
        if (!TextUtils.isEmpty(cookie_filmixnet))
            AppPreferences.setCookie(BaseApplication.getAppContext(), cookie_filmixnet);

        return info;
    }

    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType mediaType) {
        // The base implementation runs first and its return value is ignored; this method builds
        // its own folder.
        super.parseContent(doc, mediaType);

        // Starts as an empty folder, so a media type the switch does not handle, or photo with no
        // frames link, yields an empty folder rather than null. For video it is replaced by
        // whatever FilmixParser returns.
        FolderItem result = new FolderItem();
        switch (mediaType) {
            case video:
                result = new FilmixParser(this).parsePlaylist(doc);
                break;
            case photo:
                String frame_url = HtmlUtils.getAttribute(doc.select("li.active[data-id=frames] a").first(), "href");
                if (!TextUtils.isEmpty(frame_url)) {
                    // The frames page is a second request to the href from the active tab. A null
                    // document leaves the photo folder empty.
                    Document docFrames = HttpUtils.getDocument(frame_url);
                    if (docFrames != null) {
                        Elements templates = docFrames.select("div.frame");
                        if (templates != null) {
                            for (Element el : templates) {
                                String src = HtmlUtils.getAttribute(el.select("img.frame_image").first(), "src");
                                // Each div.frame gives one photo file titled by its frame_title,
                                // with the image src passed as both of the last two arguments.
                                // Files without a source are skipped.
                                FileItem file = new FileItem(result,
                                        ContentTypes.MediaType.photo,
                                        HtmlUtils.getText(el.select("div.frame_title").first()),
                                        src, src);
                                if (file.hasSource())
                                    result.addFile(file);
                            }
                        }
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        try {
            Elements items = doc.select("li.slider-item");
            if (!items.isEmpty()) {
                ArrayList<Article> result = new ArrayList<>();
                for (Element el : items) {
                    Article article = new CoverArticle();
                    article.setArticleUrl(
                            StringUtils.appendPathIfRelative(
                                "http://filmix.cc",
                                HtmlUtils.getAttribute(el.select("a").first(), "href"))
                    );
                    article.setThumbUrl(
                            StringUtils.appendPathIfRelative(
                                    "http://filmix.cc",
                                    HtmlUtils.getAttribute(el.select("img").last(), "src"))
                    );
                    article.setTitle(HtmlUtils.getText(el.select("div.film-name").first()));
                    if (article.isValid())
                        result.add(article);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ArrayList<Review> parseReview(Document doc, int page) {
        ArrayList<Review> list = new ArrayList<>();
        // The returned list is never null. An exception stops the loop, but reviews added before
        // it are kept.
        try {
            Elements commentBoxes = doc.select("div.comment-box");
            if (commentBoxes != null) {
                for (Element el : commentBoxes) {
                    String strAuthor = HtmlUtils.getText(el.select("div.comment-name").first());
                    String strComment = HtmlUtils.getText(el.select("div.comment-text div").first());
                    String date = HtmlUtils.getText(el.select("div.comment-date").first());
                    String strPoto = HtmlUtils.getAttribute(el.select("img.avatar").first(), "src");
                    Review entry = new Review(strAuthor, strComment, date, strPoto);
                    if (entry.isValid()) list.add(entry);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return list;
    }
}
