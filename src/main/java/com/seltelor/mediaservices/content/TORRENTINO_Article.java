/*
 * Reads a torrent catalogue page into article details, photo and episode folders, similar titles,
 * user comments and torrent rows. parseBase fills ArticleInfo from itemprop cells and link spans,
 * joining several values with commas. For photos, parseContent splits inline data entries into
 * image items. For video, it pairs each tab header with the table at the same index to build
 * season folders, or falls back to a single item for the article itself. parseTorrent builds a
 * TorrentRow for each table row, with a slash-joined description and the magnet link from the
 * download anchor.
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
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.ui.tv.classes.TorrentSource;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import static com.seltelor.lazymediadeluxe.util.HtmlUtils.getAttribute;
import static com.seltelor.lazymediadeluxe.util.HtmlUtils.joinElementTexts;
import static com.seltelor.lazymediadeluxe.util.HtmlUtils.getText;
import static com.seltelor.lazymediadeluxe.util.StringUtils.appendPathIfRelative;
import static com.seltelor.lazymediadeluxe.util.StringUtils.firstNonEmpty;
import static com.seltelor.lazymediadeluxe.util.StringUtils.joinNonEmpty;
import static com.seltelor.lazymediadeluxe.util.StringUtils.substringBetween;

public class TORRENTINO_Article extends ArticleParser {
    public TORRENTINO_Article(Article article) {
        super(article);
    }

    @Override
    public ArticleInfo parseBase(Document doc) {
        ArticleInfo info = new ArticleInfo(this);
        org.jsoup.select.Elements elements;

        // All lookups share one try with an empty catch, so the first exception silently leaves
        // every later field unset.
        try {
            elements = doc.select("h2[itemprop=alternateName]");
            info.originalTitle = getText(elements.first());

            elements = doc.select("div.specialty");
            info.description = getText(elements.first());

            // Genres and countries are found by link targets that contain genres or countries, and
            // each matching span becomes one comma-separated entry.
            elements = doc.select("a[href*=genres] span");
            info.genre = joinElementTexts(elements, ", ");

            elements = doc.select("td[itemprop=actor] span");
            info.actors = joinElementTexts(elements, ", ");

            elements = doc.select("td[itemprop=director] span");
            info.director = joinElementTexts(elements, ", ");

            elements = doc.select("td[itemprop=producer] span");
            info.producer = joinElementTexts(elements, ", ");

            elements = doc.select("td[itemprop=scenarist] span");
            info.scenario = joinElementTexts(elements, ", ");

            elements = doc.select("a[href*=countries] span");
            info.country = joinElementTexts(elements, ", ");

            elements = doc.select("td[itemprop=copyrightYear]");
            info.year = getText(elements.first());

            elements = doc.select("td[itemprop=duration]");
            info.duration = getText(elements.first());
        } catch (Exception e) {
        }

        // Content
        detectContent(ContentTypes.MediaType.video);
        // Video and photo are both announced; which items actually appear depends on parseContent
        // finding data for each type.
        detectContent(ContentTypes.MediaType.photo);

        return info;
    }


    @Override
    public FolderItem parseContent(Document doc, ContentTypes.MediaType contentType) {
        super.parseContent(doc, contentType);
        org.jsoup.select.Elements elements, elements_table, array;
        Element elements_row;
        FolderItem folderContent = new FolderItem();

        try {
            switch (contentType) {
                case photo:
                    try {
                        String docString = doc.html();
                        // Photo data is scanned as text. The part between data: [ and the first ]
                        // is split on "}," into entries, and each entry gives an img and a thumb
                        // value between double quotes. For example, two image objects give two
                        // entries.
                        String sTag_c = substringBetween(docString, "data: [", "]");
                        String[] sTag_cS = sTag_c.split("\\},");
                        for (String sTag_c2 : sTag_cS) {
                            String sTag_src = substringBetween(sTag_c2, "img: \"", "\"");
                            String sTag_thumb = substringBetween(sTag_c2, "thumb: \"", "\"");
                            // An entry needs both an image and a thumbnail; any entry missing
                            // either is skipped.
                            if (!TextUtils.isEmpty(sTag_src) && !TextUtils.isEmpty(sTag_thumb)) {
                                FileItem fileItem = new FileItem(folderContent, ContentTypes.MediaType.photo, "", sTag_src, sTag_thumb);
                                folderContent.addFile(fileItem);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case video:
                    String sChapter = BaseApplication.getAppContext().getString(R.string.series);
                    // Tab headers name the seasons, and the season tables are matched by position,
                    // so header i gets table i.
                    elements_table = doc.select("div.tab-container h4 a");
                    elements = doc.select("div.tab-container table.seasons");
                    if (elements_table.size() > 0) {
                        for (int i = 0; i < elements_table.size(); i++) {
                            String sTitle = getText(elements_table.get(i));
                            FolderItem folderItem = new FolderItem(sTitle);
                            folderContent.addFolder(folderItem);
                            // The check is i < elements.size(). A header without a matching table
                            // still adds an empty folder.
                            if (i + 1 <= elements.size()) {
                                array = elements.get(i).select("tr.item");
                                for (int j = 0; j < array.size(); j++) {
                                    elements_row = array.get(j);
                                    // This value becomes the item title: the localized series
                                    // word, a space and the episode cell text.
                                    String sUrl = getText(elements_row.selectFirst("td.episode a"));
                                    sUrl = sChapter + " " + sUrl;
                                    // The source is the href of the first anchor in the row, and
                                    // rows without one are skipped.
                                    String sRef = getAttribute(elements_row.selectFirst("a"), "href");
                                    String sName = getText(elements_row.selectFirst("td.name a"));
                                    if (!TextUtils.isEmpty(sRef)) {
                                        FileItem fileItem = new FileItem(folderContent, ContentTypes.MediaType.torrentlist, sUrl, sRef);
                                        // The author field carries the row's name cell.
                                        fileItem.setAuthor(sName);
                                        folderItem.addFile(fileItem);
                                    }
                                }
                            }
                        }
                    } else {
                        // With no season tabs, the article is offered as one torrentlist item
                        // titled with the article title and pointing at its own page.
                        FileItem fileItem = new FileItem(folderContent, ContentTypes.MediaType.torrentlist, mTitle, mArticleUrl);
                        folderContent.addFile(fileItem);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An exception here still returns the folder, together with any seasons or photos
            // added before it.
            e.printStackTrace();
        }
        return folderContent;
    }

    @Override
    public ArrayList<Article> parseSimilar(Document doc) {
        ArrayList<Article> ResultS = null;
        try {
            org.jsoup.select.Elements элементы;
            Article Result;

            элементы = doc.select("section.m-right div.tile");
            // No tiles gives null, and an exception also resets the result to null.
            if (элементы.isEmpty()) return null;

            ResultS = new ArrayList<>();
            for(Element item : элементы) {
                Result = new CoverArticle();
                Result.setArticleUrl(appendPathIfRelative("https://torrentino.top", getAttribute(item.select("a").first(), "href")));
                Result.setThumbUrl(appendPathIfRelative("https://torrentino.top", getAttribute(item.select("img").first(), "src")));
                // The title prefers the name span inside the h2 and falls back to the whole h2
                // text; middle dots are then removed and the result is trimmed.
                Result.setTitle(firstNonEmpty(new String[]{
                        getText(item.selectFirst("h2 span.name")),
                        getText(item.selectFirst("h2"))}).replace("·", "").trim());
                // The quality badge becomes the info and the year badge becomes the short info.
                Result.setInfo(getText(item.select("span.quality").first()));
                Result.setInfoShort(getText(item.select("span.year").first()));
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
        // This always returns a list, empty when there are no comments or parsing fails.
        ArrayList<Review> ResultS = new ArrayList<>();
        org.jsoup.select.Elements comments;
        try {
            comments = doc.select("div.comments div.item");
            if (comments != null) {
                for (Element item : comments) {
                    String userName = getText(item.select("span.name").first());
                    String reviewText = getText(item.select("div.text").first());
                    String reviewDate = getText(item.select("span.date").first());
                    // The last Review argument is null; entries rejected by isValid are not added.
                    Review Result = new Review(userName, reviewText, reviewDate, null);
                    if (Result.isValid())
                        ResultS.add(Result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ResultS;
    }

    @Override
    public ArrayList<TorrentRow> parseTorrent(Context context, Document doc) {
        ArrayList<TorrentRow> ResultS = new ArrayList<>();
        org.jsoup.select.Elements Elements;
        try {
            // Every tr.item in the document becomes a candidate row, and all rows share the page
            // header as their title.
            Elements = doc.select("tr.item");
            String title = getText(doc.select("h1.module-header").first());
            if (Elements != null) {
                for (Element item : Elements) {
                    String sub0 = getText(item.selectFirst("td.video"));
                    String sub1 = getText(item.selectFirst("td.audio"));
                    // All dots are stripped from the audio text before it is joined.
                    sub1 = sub1.replace(".", "").trim();
                    String sub2 = getText(item.selectFirst("td.languages"));
                    String sub3 = getText(item.selectFirst("td.subtitles"));
                    String sub4 = getText(item.selectFirst("td.updated"));
                    // Only non-empty cells are joined, with slashes: video, audio, languages,
                    // subtitles, then update time. For example, three filled cells give "a/b/c"
                    // with no empty slots.
                    String description = joinNonEmpty("/", new String[]{sub0, sub1, sub2, sub3, sub4});
                    String fSize = getText(item.selectFirst("td.size"));

                    TorrentRow Result = new TorrentRow(context, title, description, "", "", TorrentSource.Torrentino);
                    Result.setSize(fSize);
                    // Seed and leech counts are parsed in separate blocks, so a missing or
                    // non-numeric value leaves only that count at its default and keeps the row.
                    try {
                        fSize = getText(item.selectFirst("span.seed"));
                        Result.seeders = Integer.parseInt(fSize);
                    } catch (Exception e) {
                    }
                    try {
                        fSize = getText(item.selectFirst("span.leech"));
                        Result.leechers = Integer.parseInt(fSize);
                    } catch (Exception e) {
                    }
                    Result.magnetLink = getAttribute(item.selectFirst("a.download"), "data-default");
                    // pageUrl is the same value as the magnet link from the data-default
                    // attribute, and the row is kept only if hasTitleAndUrl accepts it.
                    Result.pageUrl = Result.magnetLink;

                    if (Result.hasTitleAndUrl())
                        ResultS.add(Result);
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return ResultS;
    }
}
