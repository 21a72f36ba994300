/*
 * Builds a folder tree of playable video files for a title by scraping a video site's film and
 * serial search pages. buildRoot runs both searches. searchFolder posts the title and hands each
 * hit to parseFolder, which follows two nested iframes to a player page. Serials become season
 * folders whose children are filled in only when opened, through ItemTransformer steps: a season
 * URL yields episode folders, and an episode URL yields media files via parseMediaList. One
 * HttpSession serves every request of a search, including the deferred ones the steps make later.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders.video;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.ItemTransformer;
import com.seltelor.lazymediadeluxe.model.media.Quality;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpSession;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HdgoLoader extends AsyncTaskLoader<FolderItem> {

    Article source;
    String title;

    public HdgoLoader(Activity context){
        this(context, null);
    }

    public HdgoLoader(Activity context, Article source){
        super(context);
        this.source = source;
        title = null;
    }

    @Override
    public FolderItem loadInBackground() {
        return buildRoot();
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * The article's title takes precedence over setTitle; with neither, the empty string becomes
     * the search term.
     */
    public String getTitle(){
        return source != null ? source.getTitle() : !TextUtils.isEmpty(title) ? title : "";
    }

    public FolderItem buildRoot(){
        FolderItem root = new FolderItem(getTitle(), "HDGO");


        // Each category folder is added only when it has at least one hit, so a title found only
        // among serials yields a root with a single child before collapse.
        FolderItem flist = searchFolder("http://hdgo.club/films", BaseApplication.getAppContext().getString(R.string.video_films));
        if (flist != null && flist.getChildCount() > 0) root.addFolder(flist);

        FolderItem slist = searchFolder("http://hdgo.club/serials", BaseApplication.getAppContext().getString(R.string.video_serials));
        if (slist != null && slist.getChildCount() > 0) root.addFolder(slist);

        return root.collapse();
    }

    /**
     * Returns the named folder even when the request or parsing fails, so callers test its child
     * count rather than null.
     */
    public FolderItem searchFolder(String url, String suffix){
        String name = StringUtils.joinNonEmpty(" • ", new String[]{"HDGO", suffix});
        final FolderItem result = new FolderItem(this.getTitle(), name);
        result.setAlias(name);
        final HttpSession session = new HttpSession();
        try {
            // The title is URL-encoded into a form body together with fixed type and submit
            // fields.
            String post = "search=" + URLEncoder.encode(this.getTitle(), "UTF-8") + "&type=1&process=Искать";
            String html = session.post(url, post, defaultHeaders());
            if (!TextUtils.isEmpty(html)) {
                Document doc = Jsoup.parse(html);
                Elements resultdivs = doc.select("div.li_gen");
                if (resultdivs != null){
                    // Each div.li_gen row gives the page link, the name from its second div, and
                    // two detail cells from the third and fifth divs.
                    for(Element resultitem : resultdivs){
                        Element resultlink = resultitem.select("div.btn-primary13 a.btn-primary").first();
                        String link = StringUtils.normalizeUrl(HtmlUtils.getAttribute(resultlink, "href"));
                        String sname = HtmlUtils.getText(resultitem.select("div:eq(1)").first());
                        String seats = HtmlUtils.getElementText(resultitem.select("div:eq(2) span").first(), true);
                        String sraiting = HtmlUtils.getElementText(resultitem.select("div:eq(4) small").first(), true);
                        // For example, detail texts "A" and "B" join into the alias "A • B".
                        String salias = StringUtils.joinNonEmpty(" • ", new String[]{seats, sraiting});
                        FolderItem finded = parseFolder(link, sname, session);
                        // A null result from parseFolder is skipped without stopping the loop over
                        // the remaining rows.
                        if (finded == null) continue;
                        finded.setAlias(salias);
                        // The alias doubles as the folder's path, so the detail text stays
                        // available wherever the path is read.
                        finded.setPath(salias);
                        result.addFolder(finded);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the title page, then the first iframe it embeds, then the iframe nested in that one,
     * sending the outer iframe URL as Referer on the last request. Any exception is logged, and
     * the root built so far is still returned, collapsed.
     */
    public static FolderItem parseFolder(final String url, final String label, final HttpSession session){
        FolderItem root = new FolderItem(label, "HDGO");
        try {
            final String sourcehtml = session.get(url, null);
            String iframeurl = StringUtils.normalizeUrl(StringUtils.substringBetween(sourcehtml, "iframe src=\"", "\""));
            if (!TextUtils.isEmpty(iframeurl)){
                final String iframehtml = session.get(iframeurl, defaultHeaders());
                String playerurl = StringUtils.substringBetween(iframehtml, "iframe src=\"", "\"");
                if (!TextUtils.isEmpty(playerurl)){
                    final ArrayList<Pair<String, String>> playerHeaders = headersFor(iframeurl);
                    final String playerhtml = session.get(playerurl, playerHeaders);

                    // Runs when a season folder is opened. Its label holds the season URL, and
                    // each option of the episode selector on that page becomes a folder whose own
                    // step loads the episode URL and parses its media.
                    ItemTransformer episodelist = new ItemTransformer(new ItemTransformer.Step() {
                        @Override
                        public FolderItem onParse(FolderItem folderItem) {
                            FolderItem result = new FolderItem("HDGO");
                            String queryhtml = session.get(folderItem.getLabel(), defaultHeaders());
                            Elements options = Jsoup.parse(queryhtml).select("select[name=episode] option");
                            ItemTransformer medialist = new ItemTransformer(new ItemTransformer.Step() {
                                @Override
                                public FolderItem onParse(FolderItem folderItem) {
                                    String queryhtml = session.get(folderItem.getLabel(), defaultHeaders());
                                    return parseMediaList(label, queryhtml, session);
                                }
                            });
                            if (options != null && options.size() > 0){
                                for(int i = 0; i < options.size(); i ++){
                                    String itemname = HtmlUtils.getText(options.get(i));
                                    String itemparam = HtmlUtils.getAttribute(options.get(i), "value");
                                    FolderItem media = new FolderItem(itemname);
                                    // A season label "P?season=2" with option value "5" becomes
                                    // "P?season=2&episode=5".
                                    media.setLabel(folderItem.getLabel().concat("&episode=").concat(itemparam));
                                    // A single medialist step is shared by every episode folder of
                                    // the season, since it reads the URL from each folder's label.
                                    media.setTransformer(medialist);
                                    result.addFolder(media);
                                }
                            }
                            return result;
                        }
                    });

                    // Serials offer a season selector; otherwise the player page holds the media directly
                    Elements options = Jsoup.parse(playerhtml).select("select[name=season] option");
                    if (options != null && options.size() > 0){
                        for(int i = 0; i < options.size(); i ++){
                            String itemname = HtmlUtils.getText(options.get(i));
                            String itemparam = HtmlUtils.getAttribute(options.get(i), "value");
                            FolderItem episode = new FolderItem(itemname);
                            // The label carries a URL rather than display text; the episodelist
                            // step reads it back with getLabel.
                            episode.setLabel(playerurl.concat("?season=").concat(itemparam));
                            episode.setTransformer(episodelist);
                            root.addFolder(episode);
                        }
                    } else {
                        // With no season selector, the media files are parsed right away instead
                        // of lazily.
                        FolderItem result = parseMediaList(label, playerhtml, session);
                        if (result != null && result.getChildCount() > 0) root.addFolder(result.collapse());
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return root.collapse();
    }

    /**
     * Takes the first iframe of the page, loads it, and reads the text between "media: [" and the
     * next "]" as an array of objects with a url field. Each url is followed through its redirect
     * with a fixed Referer, and entries without a redirect target are dropped. Returns null when
     * the array is empty or missing, and a folder with no files when no entry resolves.
     */
    private static FolderItem parseMediaList(String label, String sourcehtml, HttpSession session){
        FolderItem result = null;
        try {
            String iframeurl = StringUtils.normalizeUrl(StringUtils.substringBetween(sourcehtml, "<iframe src=\"", "\""));
            String html = session.get(iframeurl, defaultHeaders());
            // The cut ends at the first "]", so the entries must contain no nested arrays.
            String json = StringUtils.substringBetween(html, "media: [", "]");
            if (!TextUtils.isEmpty(json)) {
                JSONArray players = new JSONArray("[" + json + "]");
                for (int i = 0; i < players.length(); i ++){
                    if (result == null) result = new FolderItem(label, "HDGO");
                    String link = players.getJSONObject(i).get("url").toString();
                    ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
                    headers.add(Pair.create("Referer", "https://hdgo.cx/"));
                    String direct = HttpUtils.getRedirectedUrl(link, headers);
                    if (!TextUtils.isEmpty(direct)) {
                        String squality = qualityLabel(link);
                        // The label, quality and the link's file extension are dot-joined, e.g.
                        // "Film.720p." followed by the extension.
                        String finalname = label.concat(".").concat(squality).concat(".").concat(StringUtils.getFileExtension(link));
                        FileItem fi = new FileItem(result, ContentTypes.MediaType.video, finalname, direct);
                        fi.setQuality(Quality.parse(squality));
                        fi.setAuthor(squality);
                        result.addFile(fi);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    // The stream URL carries the quality as a numbered path segment
    private static String qualityLabel(String sourceurl){
        // Checks run from /1/ upward, so a URL containing both /1/ and /4/ is labelled 360p; a URL
        // with none of them gets an empty label.
        if (sourceurl.contains("/1/")) return "360p";
        if (sourceurl.contains("/2/")) return "480p";
        if (sourceurl.contains("/3/")) return "720p";
        if (sourceurl.contains("/4/")) return "1080p";
        return "";
    }

    private static ArrayList<Pair<String, String>> defaultHeaders(){
        return headersFor("");
    }

    /**
     * An empty referer falls back to a fixed host, and the form content type is sent on GET
     * requests too, because defaultHeaders is also used for those.
     */
    private static ArrayList<Pair<String, String>> headersFor(String refer){
        ArrayList<Pair<String, String>> result = new ArrayList();
        result.add(Pair.create("Referer", TextUtils.isEmpty(refer) ? "http://hdgo.cc" : refer));
        result.add(Pair.create("Content-Type", "application/x-www-form-urlencoded"));
        return result;
    }

}
