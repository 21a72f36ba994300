/*
 * Builds a lazily expanded folder tree of video streams for a title from a video site's search
 * page. buildRoot turns each search row into a folder that holds the player iframe URL. Opening
 * that folder runs parseSeasons, which either lists seasons, and one level down episodes, as
 * further lazy folders, or calls parsePlayer for a single video. parsePlayer reads tokens from the
 * player page and its script and posts them to a manifest endpoint. It then turns the returned HLS
 * playlist and mp4 map into file items. Every request of one load shares the HttpSession that the
 * transformer steps capture.
 */
package com.seltelor.lazymediadeluxe.ui.tv.loaders.video;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppConstants;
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
import com.seltelor.lazymediadeluxe.util.PlaylistParser;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MoonwalkLoader extends AsyncTaskLoader<FolderItem> {

    Article source;
    String title;

    public MoonwalkLoader(Activity context){
        this(context, null);
    }

    public MoonwalkLoader(Activity context, Article source){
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

    public String getTitle(){
        return source != null ? source.getTitle() : !TextUtils.isEmpty(title) ? title : "";
    }

    /**
     * Rows without a player iframe in their button's onclick are skipped; a failed request or
     * parse leaves the root empty before it is collapsed.
     */
    public FolderItem buildRoot(){
        FolderItem root = new FolderItem(getTitle(), "MOONWALK");
        root.setAlias("MOONWALK");

        final HttpSession session = new HttpSession();
        try {
            // The title is URL-encoded into the query, so spaces become "+".
            String mwpage = "http://moonwalk.co/moonwalk/search_as?sq={s}&commit=Найти".replace("{s}", URLEncoder.encode(getTitle(), "UTF-8"));
            String html = session.get(mwpage, HttpUtils.defaultHeaders());
            if (!TextUtils.isEmpty(html)) {
                Document doc = Jsoup.parse(html);
                Elements resultvideos = doc.select("table.table-striped tr");
                if (resultvideos != null) {
                    // One step instance serves every row. It reads each folder's label, name and
                    // path back as the URL, the display label and the full name for parseSeasons.
                    ItemTransformer seasons = new ItemTransformer(new ItemTransformer.Step() {
                        @Override
                        public FolderItem onParse(FolderItem folderItem) {
                            return parseSeasons(folderItem.getLabel(), folderItem.getName(), folderItem.getPath(), session);
                        }
                    });
                    for (Element resultitem : resultvideos) {
                        Element playerbtn = resultitem.select("div.btn").first();
                        // The onclick value holds an escaped HTML snippet, so the delimiters
                        // include the backslash before each single quote.
                        String player = StringUtils.substringBetween(HtmlUtils.getAttribute(playerbtn, "onclick"), "<iframe src=\\'", "\\'");
                        if (TextUtils.isEmpty(player)) continue;
                        // Cells 0, 2 and 3 of each row give the short name, the full name and the
                        // author.
                        String sfullname = HtmlUtils.getText(resultitem.select("td:eq(2)").first());
                        String sauthor = HtmlUtils.getText(resultitem.select("td:eq(3)").first());
                        String sname = HtmlUtils.getText(resultitem.select("td:eq(0)").first());
                        String salias = StringUtils.joinNonEmpty(" • ", new String[]{sauthor, sfullname});
                        FolderItem finded = new FolderItem(sname, salias, player, seasons);
                        // Name "N", author "A" and full name "F" give the alias "N [A, F]".
                        finded.setAlias(sname.concat(" [").concat(sauthor).concat(", ").concat(sfullname).concat("]"));
                        if (finded != null) root.addFolder(finded);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.collapse();
    }

    /**
     * Rewrites a ".pw/" host suffix to ".cc/" and adds an http scheme to a URL that starts with
     * "//" before fetching. Returns null for an empty path, an empty page or an error. Otherwise
     * it returns a folder of lazily filled season items, or whatever parsePlayer yields for a
     * single video.
     */
    public static FolderItem parseSeasons(String path, String label, String sfullname, final HttpSession session){
        FolderItem result = null;
        Context context = BaseApplication.getAppContext();
        try {
            if (!TextUtils.isEmpty(path)) {
                path = path.replace(".pw/", ".cc/");
                if (path.startsWith("//")) {
                    path = path.replace("//", "http://");
                }
                String html = session.get(path, defaultHeaders());
                if (!TextUtils.isEmpty(html)) {
                    // A serial token marks a serial; otherwise the page is a single video player
                    String seasontoken = StringUtils.substringBetween(html, "serial_token: '", "'").trim();
                    // A token written as the word "null" is treated the same as no token.
                    if (!TextUtils.isEmpty(seasontoken) && !seasontoken.equals("null")) {
                        // The season list is the comma-separated text up to the next "]", so
                        // "1,2,3" yields three season folders.
                        String seasonlist = StringUtils.substringBetween(html, "seasons: [", "]").trim();
                        ItemTransformer episodes = new ItemTransformer(new ItemTransformer.Step() {
                            @Override
                            public FolderItem onParse(FolderItem seasonitem) {
                                FolderItem result = null;
                                // The text from "episodes: [[" to "]]," is split on "],[" into
                                // pairs, and the second field of each pair is the episode number:
                                // for example, "1,4" becomes episode 4, whose label is the season
                                // URL plus "&episode=4".
                                String eplist = StringUtils.substringBetween(
                                        session.get(seasonitem.getLabel(), defaultHeaders()),
                                        "episodes: [[", "]],").trim();
                                String[] episodelist = eplist.split("],\\[");
                                ItemTransformer player = new ItemTransformer(new ItemTransformer.Step() {
                                    @Override
                                    public FolderItem onParse(FolderItem episodeitem) {
                                        // The episode folder's label is the full episode URL, and
                                        // the step passes it to parsePlayer along with the
                                        // captured display label.
                                        return parsePlayer(episodeitem.getLabel(), label, session);
                                    }
                                });
                                if (episodelist != null){
                                    for(String itemid : episodelist){
                                        String itemseria = itemid.split(",")[1];
                                        if (result == null) result = new FolderItem(label, itemid);
                                        FolderItem episode = new FolderItem(context.getString(R.string.series).concat(" ").concat(itemseria));
                                        episode.setLabel(seasonitem.getLabel().concat("&episode=").concat(itemseria));
                                        episode.setTransformer(player);
                                        result.addFolder(episode);
                                    }
                                }
                                return result;
                            }
                        });
                        for(String itemid : seasonlist.split(",")) {
                            FolderItem season = new FolderItem(context.getString(R.string.season).concat("").concat(itemid));
                            // The season parameter joins with "&" when the URL already has a
                            // query, otherwise with "?", so "P?x=1" becomes "P?x=1&season=2".
                            if (path.contains("?")) {
                                season.setLabel(path + "&season=" + itemid);
                            } else {
                                season.setLabel(path + "?season=" + itemid);
                            }
                            if (result == null) result = new FolderItem(label, sfullname);
                            season.setTransformer(episodes);
                            result.addFolder(season);
                        }
                    } else {
                        result = parsePlayer(path, label, session);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the path, the page or the manifest is empty, or when an error occurs
     * before the manifest is read. The HLS and mp4 parts each have their own try, so a failure in
     * one still leaves the other's files in the result.
     */
    public static FolderItem parsePlayer(String path, String label, HttpSession session){
        try {
            if (!TextUtils.isEmpty(path)) {
                String html = session.get(path, defaultHeaders());
                if (!TextUtils.isEmpty(html)) {
                    ArrayList<Pair<String, String>> requestHeaders = new ArrayList<Pair<String, String>>();
                    StringBuilder body = new StringBuilder();
                    // Values are cut from the player page's inline script; videoid is whatever
                    // follows the first "= '" on the page, so its position there matters.
                    String videoid = StringUtils.substringBetween(html, "= '", "'").trim();
                    String usertoken = StringUtils.substringBetween(html, "user_token: '", "'").trim();
                    String videotoken = StringUtils.substringBetween(html, "video_token: '", "'").trim();
                    String host = StringUtils.substringBetween(html, "host: '", "'").trim();
                    String proto = StringUtils.substringBetween(html, "proto: '", "'").trim();
                    String scriptSrc = StringUtils.substringBetween(html, "script src=\"", "\"");
                    String partnerid = StringUtils.substringBetween(html, "partner_id:", ",").trim();
                    String domainid = StringUtils.substringBetween(html, "domain_id:", ",").trim();

                    // A relative script src is prefixed with the page's proto and host; one
                    // starting with "http" is used unchanged.
                    String scripturl = proto + host + scriptSrc;
                    if (scriptSrc.startsWith("http")) scripturl = scriptSrc;

                    requestHeaders = HttpUtils.defaultHeaders();
                    // The script is requested with the player page as Referer.
                    requestHeaders.add(Pair.create("Referer", path));
                    String scripthtml = session.get(scripturl, requestHeaders);

                    // The player script holds the key and parameter name needed for the manifest request
                    String mwKey = StringUtils.substringBetween(scripthtml, "mw_key:", ",mw_pid").replace("\"", "");
                    // The form field name for the video id is read from the script after a fixed
                    // marker instead of being hard-coded.
                    String valuekeyname = StringUtils.substringBetween(scripthtml, "2.1\"};n.", "=");
                    // The body takes the form
                    // "<name>=<videoid>&mw_key=<key>&mw_pid=<partner>&p_domain_id=<domain>&ad_attr=0&iframe_version=2.1".
                    body.append(valuekeyname + "=" + videoid);
                    body.append("&mw_key=".concat(mwKey));
                    body.append("&mw_pid=".concat(partnerid));
                    body.append("&p_domain_id=".concat(domainid));
                    body.append("&ad_attr=0&iframe_version=2.1");

                    String postdata = body.toString();
                    String manifesturl = proto + host + "/manifests/video/" + videotoken + "/all";
                    // A fresh default list replaces the old one, so the script's Referer is not
                    // sent with the manifest POST; the user token travels as X-Access-Level.
                    requestHeaders.clear();
                    requestHeaders = HttpUtils.defaultHeaders();
                    requestHeaders.add(Pair.create("X-Requested-With", "XMLHttpRequest"));
                    requestHeaders.add(Pair.create("X-Access-Level", usertoken));
                    String manifesthtml = session.post(manifesturl, postdata, requestHeaders);
                    if (!TextUtils.isEmpty(manifesthtml)) {
                        JSONObject manifest = new JSONObject(manifesthtml);
                        FolderItem result = new FolderItem();
                        // Only the manifest's first top-level key is read, and its object supplies
                        // manifest_m3u8 and, optionally, manifest_mp4.
                        JSONObject video = (JSONObject) manifest.get(manifest.names().getString(0));
                        try {
                            String hls = video.getString("manifest_m3u8");
                            ArrayList<Pair<String, String>> headers = new ArrayList();
                            headers.add(Pair.create("User-Agent", AppConstants.USER_AGENT));
                            headers.add(Pair.create("X-Requested-With", "XMLHttpRequest"));
                            String hlshtml = session.get(hls, headers);
                            if (!TextUtils.isEmpty(hlshtml)) {
                                // The playlist text is parsed into a folder whose items are merged
                                // into the result.
                                FolderItem hlsfolder = PlaylistParser.parse(hlshtml, label, "MOONWALK");
                                if (hlsfolder != null) result.addAllFrom(hlsfolder);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            if (video.has("manifest_mp4")) {
                                String mp4 = video.getString("manifest_mp4");
                                if (!TextUtils.isEmpty(mp4)) {
                                    String mp4html = session.get(mp4, defaultHeaders());
                                    // The mp4 manifest maps quality keys to URLs, and each key
                                    // becomes one file; for example, key "720" gives the author
                                    // "MP4 • 720" and a quality parsed from "720".
                                    JSONObject files = new JSONObject(mp4html);
                                    Iterator<String> keys = files.keys();
                                    FolderItem mp4folder = new FolderItem();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        FileItem file = new FileItem(mp4folder, ContentTypes.MediaType.video);
                                        file.setSource(files.getString(key));
                                        file.appendSuffix(label);
                                        file.setAuthor(StringUtils.joinNonEmpty(" • ", new String[]{"mp4".toUpperCase(), key}));
                                        file.setQuality(Quality.parse(key));
                                        mp4folder.addFile(file);
                                    }
                                    result.addAllFrom(mp4folder);
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Used for the player, season and episode pages and for the mp4 manifest, while the script,
     * manifest and HLS requests build their own headers.
     */
    private static ArrayList<Pair<String, String>> defaultHeaders(){
        ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
        headers.add(Pair.create("User-Agent", AppConstants.USER_AGENT));
        headers.add(Pair.create("Referer", "http://ofx.xyz/"));
        return headers;
    }

}
