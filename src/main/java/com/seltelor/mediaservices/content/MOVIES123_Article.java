/*
 * Reads a movie page's details, video sources and related titles, with all cookies enabled from
 * construction. parseBase fills ArticleInfo from the description block and the chart list, and
 * offers both video and photo content. parseContent opens the play page with the article URL as
 * Referer. A series page becomes season folders of episode folders whose sources are resolved
 * later through mVideoParser. A film page has its embedded player address passed straight to
 * PutstreamParser. Reviews are not provided.
 */
package com.seltelor.mediaservices.content;

import android.util.Pair;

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
import com.seltelor.mediaservices.extractors.PutstreamParser;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MOVIES123_Article extends ArticleParser {

    public MOVIES123_Article(Article article) {
        super(article);
        setAllCookie(true);
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        ArticleInfo articleInfo = new ArticleInfo(this);
        try {
            Elements infoElements = doc.select("div.topdescriptiondesc");
            articleInfo.description = HtmlUtils.getText(infoElements.select("p").first());
            articleInfo.genre = HtmlUtils.joinElementTexts(infoElements.select("a[href*=genres]"), ", ");
            articleInfo.actors = HtmlUtils.joinElementTexts(doc.select("a[href*=persona]"), ", ");
            articleInfo.country = HtmlUtils.joinElementTexts(infoElements.select("a[href*=countries]"), ", ");
            articleInfo.producer = HtmlUtils.joinElementTexts(infoElements.select("a[href*=director]"), ", ");
            articleInfo.duration = HtmlUtils.getText(doc.select("div.chartdescriptionRight li span").first());
            // Duration and IMDb rating are the first and last span in the chart list, so a list
            // with a single span puts the same text in both.
            articleInfo.imdbRating = HtmlUtils.getText(doc.select("div.chartdescriptionRight li span").last());
        } catch (Exception e) {
            e.printStackTrace();
        }
        detectContent(ContentTypes.MediaType.video);
        detectContent(ContentTypes.MediaType.photo);
        return articleInfo;
    }

    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType mediaType) {
        super.parseContent(doc, mediaType);
        FolderItem results = new FolderItem();
        switch (mediaType) {
            case video:
                try {
                    String playUrl = HtmlUtils.getAttribute(doc.select("div.ds_seriesplay a").first(), "href");
                    ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
                    // The article URL is sent as Referer here, and mVideoParser sends the same
                    // header for each episode request.
                    headers.add(Pair.create("Referer", getArticleUrl()));
                    String docText = httpGet(playUrl, headers);
                    Document playPage = Jsoup.parse(docText);
                    Elements seriesRows = playPage.select("div.single_epsiode_row");
                    // Each single_epsiode_row becomes a season titled by its first p. Each link in
                    // the row becomes an empty episode folder whose label holds the link and whose
                    // transformer is mVideoParser. The episode page is not requested here but left
                    // to that transformer.
                    if (seriesRows.size() > 0) {
                        for (int i = 0; i < seriesRows.size(); i++) {
                            Element row = seriesRows.get(i);
                            FolderItem folderItem = new FolderItem(HtmlUtils.getText(row.select("p").first()));
                            Elements episodes = row.select("a");
                            for (int j = 0; j < episodes.size(); j++) {
                                Element episode = episodes.get(j);
                                FolderItem folderEpisode = new FolderItem(HtmlUtils.getText(episode));
                                folderEpisode.setLabel(HtmlUtils.getAttribute(episode, "href"));
                                folderEpisode.setTransformer(mVideoParser);
                                folderItem.addFolder(folderEpisode);
                            }
                            results.addFolder(folderItem);
                        }
                    } else {
                        // With no season rows, the player address is the text between the
                        // document.write iframe src quote and the allowfullscreen attribute. The
                        // sources found there replace the empty results folder entirely.
                        String putstream = StringUtils.substringBetween(docText, "document.write('<iframe src=\"", "\" allowfullscreen=\"true");
                        results = PutstreamParser.parseSources(getTitle(), putstream);
                    }
                } catch (Exception e) {
                    // On failure, the method returns the empty folder or whatever seasons were
                    // added before the exception.
                    e.printStackTrace();
                }
                break;
        }
        return results;
    }

    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        // Returns null when no featuredItems exist or any item throws. The https scheme in
        // thumbnail addresses is rewritten to http.
        ArrayList<Article> articles = null;
        try {
            Elements divElemenets = doc.select("div.featuredItems");
            if (!divElemenets.isEmpty()) {
                articles = new ArrayList<Article>();
                // Основнйо список
                for (Element element : divElemenets) {
                    Article article = new CoverArticle();
                    article.setArticleUrl(HtmlUtils.getAttribute(element.select("a").first(), "href"));
                    article.setThumbUrl(
                            HtmlUtils.getAttribute(element.select("img").last(), "src")
                                    .replace("https:", "http:")
                    );
                    article.setTitle(HtmlUtils.getText(element.select("h2").first()));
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
        // Reviews are not parsed, and callers get null rather than an empty list.
        return null;
    }

    /**
     * This transformer is attached to each episode folder. It requests the page stored in the
     * folder label with the article URL as Referer and cuts out the embedded player address. It
     * returns the sources PutstreamParser finds there, named after the episode, or an empty folder
     * if anything throws.
     */
    ItemTransformer mVideoParser =
            new ItemTransformer(new ItemTransformer.Step() {
                @Override
                public FolderItem onParse(FolderItem item) {
                    FolderItem result = new FolderItem();
                    try {
                        ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
                        headers.add(Pair.create("Referer", getArticleUrl()));
                        String docText = httpGet(item.getLabel(), headers);
                        String putstream = StringUtils.substringBetween(docText, "document.write('<iframe src=\"", "\" allowfullscreen=\"true");
                        result = PutstreamParser.parseSources(item.getName(), putstream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
}
