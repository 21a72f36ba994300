/*
 * Turns a fetched Zona article page into what the app shows. parseBase fills an ArticleInfo and
 * announces video content, parseContent builds a folder tree of playable files, and parseSimilar
 * and parseReview build lists. Each of these methods catches its own exceptions and returns what
 * it built up to the failure, so a broken block in one method leaves the results of the others
 * untouched. File links and avatar URLs are made absolute against ZONA_URL from ZONA_ListArticles,
 * which also parses the similar-title cards.
 */
package com.seltelor.mediaservices.content;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses a Zona article page: info block, video links (a flat list by quality for a film,
 * season and episode blocks for a serial), comments and similar titles. Everything comes from
 * the article page itself.
 */
public class ZONA_Article extends ArticleParser {

    public ZONA_Article(Article article) {
        super(article);
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        // info is created before the try, so it is returned even if a selector throws. Fields set
        // before the failure keep their values.
        ArticleInfo info = new ArticleInfo(this);
        try {
            info.originalTitle = HtmlUtils.getText(doc.select("div.entity-original-title").first());
            info.description = HtmlUtils.getText(doc.select("div.entity-description").first());
            info.year = HtmlUtils.getText(doc.select("dd.entity-year").first());
            // List fields join the text of every matching link with ", ". For example, two genre
            // links give "Drama, Crime".
            info.genre = HtmlUtils.joinElementTexts(doc.select("dd.entity-genres a"), ", ");
            info.country = HtmlUtils.joinElementTexts(doc.select("dd.entity-countries a"), ", ");
            info.duration = HtmlUtils.getText(doc.select("dd.entity-duration").first());
            info.director = HtmlUtils.joinElementTexts(doc.select("dd.entity-directors a"), ", ");
            info.actors = HtmlUtils.joinElementTexts(doc.select("dd.entity-actors a"), ", ");
            info.kinopoiskRating = HtmlUtils.getText(doc.select("span.rating-kp").first());
            info.imdbRating = HtmlUtils.getText(doc.select("span.rating-imdb").first());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Video is announced even when the info block failed.
        detectContent(ContentTypes.MediaType.video);
        return info;
    }

    /**
     * A page with div.entity-season blocks is a serial (season folders holding episode folders);
     * otherwise every a.entity-file of the page goes straight into the root.
     */
    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType mediaType) {
        // The base handling runs first. The tree returned here is the new root, not the result of
        // the base call.
        super.parseContent(doc, mediaType);
        FolderItem root = new FolderItem();
        // Only video builds a tree. Any other media type returns an empty root.
        switch (mediaType) {
            case video:
                try {
                    Elements seasons = doc.select("div.entity-season");
                    // Example: a film page with no season blocks and two links, 720p and 1080p,
                    // gives a root holding two files and no folders.
                    if (seasons.isEmpty()) {
                        addFiles(root, doc.select("a.entity-file"), null, null);
                    } else {
                        for (Element seasonEl : seasons) {
                            // The season and episode names are used both as folder names and
                            // inside each file's dotted title.
                            String seasonName = HtmlUtils.getText(seasonEl.select("h3").first());
                            FolderItem season = new FolderItem(seasonName);
                            for (Element episodeEl : seasonEl.select("div.entity-episode")) {
                                String episodeName = HtmlUtils.getText(episodeEl.select("h4").first());
                                FolderItem episode = new FolderItem(episodeName);
                                addFiles(episode, episodeEl.select("a.entity-file"), seasonName, episodeName);
                                // An episode with no usable links is still added, as an empty
                                // folder.
                                season.addFolder(episode);
                            }
                            root.addFolder(season);
                        }
                    }
                } catch (Exception e) {
                    // Folders added before the failure are kept.
                    e.printStackTrace();
                }
                break;
        }
        return root;
    }

    /**
     * One file per link; data-quality (e.g. "720p") gives the label and the quality level.
     */
    private void addFiles(FolderItem folder, Elements links, String season, String episode) {
        for (Element link : links) {
            String href = HtmlUtils.getAttribute(link, "href");
            // Links with a null or empty href are skipped, so a folder can end up empty.
            if (TextUtils.isEmpty(href)) continue;
            String quality = HtmlUtils.getAttribute(link, "data-quality");
            // The title joins the article title, season, episode and quality through
            // StringUtils.joinWithDot. A film passes null for season and episode. A relative href
            // is resolved against ZONA_URL.
            FileItem file = new FileItem(folder, ContentTypes.MediaType.video,
                    StringUtils.joinWithDot(getTitle(), season, episode, quality),
                    StringUtils.appendPathIfRelative(ZONA_ListArticles.ZONA_URL, href));
            file.setAuthor(quality);
            file.setQuality(Quality.parse(quality));
            folder.addFile(file);
        }
    }

    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        // Never null; the cards have the list markup.
        ArrayList<Article> articles = new ArrayList<>();
        try {
            // Only li.results-item cards inside div.entity-similar are read. parseCard is shared
            // with the list parser, so both depend on the same card markup.
            for (Element element : doc.select("div.entity-similar li.results-item")) {
                Article article = ZONA_ListArticles.parseCard(element);
                // Cards that fail isValid are dropped, and the loop continues.
                if (article.isValid()) articles.add(article);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articles;
    }

    @Override
    public ArrayList<Review> parseReview(Document doc, int page) {
        // All comments are on the article page, so the page number is not used.
        ArrayList<Review> reviews = new ArrayList<>();
        try {
            for (Element element : doc.select("div.comment")) {
                // The constructor takes author, text, date and avatar URL in that order. The
                // avatar src is made absolute against ZONA_URL.
                Review entry = new Review(
                        HtmlUtils.getText(element.select("span.comment-author").first()),
                        HtmlUtils.getText(element.select("div.comment-text").first()),
                        HtmlUtils.getText(element.select("span.comment-date").first()),
                        StringUtils.appendPathIfRelative(ZONA_ListArticles.ZONA_URL,
                                HtmlUtils.getAttribute(element.select("img").first(), "src")));
                // Invalid entries are dropped. An exception ends the loop but keeps the reviews
                // added so far.
                if (entry.isValid()) reviews.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviews;
    }
}
