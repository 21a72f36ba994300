/*
 * Lists the torrent search sources the TV UI can query. Each source has a preference key and a
 * search URL template in which "{s}" is replaced by the URL-encoded query. search() first checks
 * in AppPreferences that the source is enabled, then hands off to one of three parsers: two HTML
 * scrapers (parseRutorIs, parseTorrentino) and a JSONP reader that the other five constants share.
 * Each parser returns a pair of TorrentRow lists, close matches first and the rest second, or null
 * when the fetch or parse fails. The result count comes from getTorrentResultCount.
 */
package com.seltelor.lazymediadeluxe.ui.tv.classes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppPreferences;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum TorrentSource implements ToggleableSection {
    Torrentino,
    RutorIs,
    Rutor,
    Maintracker,
    KinozalTV,
    Underverse,
    ThePiratBay;

    /**
     * The key is built from the constant's name, so renaming a constant changes the key it is
     * stored under.
     */
    public String getKey(){
        return "torrentsource_"+name();
    }

    /**
     * Templates are looked up by ordinal, so searchUrls must stay in the same order as the
     * constants. A constant added without a URL would throw ArrayIndexOutOfBoundsException here.
     */
    public String getSearchUrl(){
        return searchUrls[ordinal()];
    }

    /**
     * Each constant holds its own copy of this array and reads only its own entry.
     */
    String[] searchUrls = new String[]{
            "https://torrentino.top/search?search={s}",
            "http://rutor.is/search/0/0/000/10/{s}",
            "http://js1.tparser.org/js1/2.tor.php?callback=one&jsonpx={s}&s=1",
            "http://js3.tparser.org/js3/6.tor.php?callback=one&jsonpx={s}&s=1",
            "http://js5.tparser.org/js5/10.tor.php?callback=one&jsonpx={s}&s=1",
            "http://js5.tparser.org/js5/9.tor.php?callback=one&jsonpx={s}&s=1",
            "http://js4.tparser.org/js4/8.tor.php?callback=one&jsonpx={s}&s=1"
    };

    /**
     * Maps a stored index back to a constant. Any out-of-range value, such as -1 or 7, falls back
     * to Rutor instead of throwing.
     */
    public static TorrentSource fromIndex(int index){
        TorrentSource s;
        try{
            s = TorrentSource.values()[index];
        } catch (Exception e){
            s = TorrentSource.Rutor;
        }
        return s;
    }

    public Pair<ArrayList<TorrentRow>, ArrayList<TorrentRow>> search(Context context, String query){
        // A disabled source returns null without fetching anything.
        if (!AppPreferences.isSectionEnabled(context,this)){
            return null;
        }

        switch (this){
            case Torrentino:
                return parseTorrentino(context, query);
            case KinozalTV:
            case ThePiratBay:
            case Maintracker:
            case Underverse:
            // These five constants differ only in their search URL and share the same JSON parser.
            case Rutor:
                return parseJsonSource(context, query);
            case RutorIs:
                return parseRutorIs(context, query);
            default:
                return null;

        }
    }

    /**
     * Every table row with class gai or tum becomes a TorrentRow, and all rows go in the first
     * list with null as the second. A limit of 0 or less means no cap. With a limit of 3, the loop
     * breaks right after the third row that passes hasTitleAndUrl, because index grows only on
     * accepted rows. An empty result set or any exception yields null.
     */
    public Pair<ArrayList<TorrentRow>, ArrayList<TorrentRow>> parseRutorIs(Context context, String query){
        try {
            int maxLimit = AppPreferences.getTorrentResultCount(context);
            org.jsoup.select.Elements els = HttpUtils.getDocument(getSearchUrl().replace("{s}", StringUtils.urlEncode(query))).select("tr.gai,tr.tum");
            if (!els.isEmpty()) {
                ArrayList<TorrentRow> contents = new ArrayList<>();
                int index = 0;
                for (org.jsoup.nodes.Element ee : els) {
                    TorrentRow tr = new TorrentRow(context);
                    tr.title = HtmlUtils.getText(ee.selectFirst("a[href^=/torrent/]"));

                    tr.magnetLink = HtmlUtils.getAttribute(ee.selectFirst("a[href^=magnet:]"),"href");
                    // Links on the page are relative, so they are resolved against the source's
                    // host.
                    tr.pageUrl = StringUtils.appendPathIfRelative("http://rutor.is",HtmlUtils.getAttribute(ee.selectFirst("a[href^=/torrent/]"),"href"));
                    // The size is read from the last right-aligned cell in the row.
                    tr.setSize(HtmlUtils.getText(ee.select("td[align=right]").last()));
                    tr.tracker = this;

                    // Every row from this parser is marked viewed, while the other parsers mark
                    // only close matches.
                    tr.viewed = true;

                    // Seeder and leecher counts are optional. A missing span or non-numeric text
                    // is swallowed, and the field keeps its default.
                    try {
                        tr.seeders = Integer.parseInt(HtmlUtils.getText(ee.selectFirst("span.green")));
                    } catch (Exception e){}
                    try {
                        tr.leechers = Integer.parseInt(HtmlUtils.getText(ee.selectFirst("span.red")));
                    } catch (Exception e){}

                    tr.parseTitle(tr.title);

                    if (tr.hasTitleAndUrl()){
                        contents.add(tr);
                        if ((maxLimit > 0) && (++index >= maxLimit)){
                            break;
                        }
                    }
                }
                return Pair.create(contents, null);
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits items by whether the title contains the query, compared case-sensitively. Rows that
     * contain it are marked viewed and go in the first list; the rest go in the second. Each list
     * is capped separately, with 0 meaning no cap. Rows past the cap are skipped, but the loop
     * keeps running. Returns null when no results table exists or any exception occurs.
     */
    public Pair<ArrayList<TorrentRow>, ArrayList<TorrentRow>> parseTorrentino(Context context, String query){
        try {
            int maxLimit = AppPreferences.getTorrentResultCount(context);
            org.jsoup.select.Elements tables = HttpUtils.getDocument(getSearchUrl().replace("{s}", StringUtils.urlEncode(query))).select("table.torrents");
            if (!tables.isEmpty()) {
                ArrayList<TorrentRow> contents = new ArrayList<>();
                ArrayList<TorrentRow> others = new ArrayList<>();
                int index1 = 0;
                int index2 = 0;
                org.jsoup.select.Elements els = tables.select("tr.item");
                if (els != null) {
                    for (org.jsoup.nodes.Element ee : els) {
                        String title = HtmlUtils.getText(ee.selectFirst("a"));
                        String size = HtmlUtils.getText(ee.selectFirst("td.size"));
                        TorrentRow tr = new TorrentRow(context,title,"","","",Torrentino);
                        tr.parseTitle(title);
                        tr.setSize(size);

                        try {
                            tr.seeders = Integer.parseInt(HtmlUtils.getText(ee.selectFirst("span.seed")));
                        } catch (Exception e) {
                        }
                        try {
                            tr.leechers = Integer.parseInt(HtmlUtils.getText(ee.selectFirst("span.leech")));
                        } catch (Exception e) {
                        }

                        tr.magnetLink = HtmlUtils.getAttribute(ee.selectFirst("a.download"), "data-default");
                        // No separate page link is read here; the magnet link is used as the page
                        // URL as well.
                        tr.pageUrl = tr.magnetLink;

                        if (tr.hasTitleAndUrl()) {
                            if (tr.title.contains(query)){
                                if ((maxLimit == 0) || (index1 < maxLimit)) {
                                    tr.viewed = true;
                                    contents.add(tr);
                                    index1++;
                                }
                            } else {
                                if ((maxLimit == 0) || (index2 < maxLimit)) {
                                    others.add(tr);
                                    index2++;
                                }
                            }
                        }
                    }
                }
                return Pair.create(contents, others);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strips the JSONP wrapper: every "one(" is removed, single quotes become double quotes, and
     * the last character is dropped. For example, one({'sr':[]}) becomes {"sr":[]}. Empty content
     * or a parse error returns null.
     */
    public static JSONObject fetchJson(String link){
        String content = HttpUtils.fetchText(link);
        if (!TextUtils.isEmpty(content)) {
            try {
                String content2 = content.replace("one(", "").replace("'","\"");
                content2 = content2.substring(0, content2.length() - 1);
                return new JSONObject(content2);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the "sr" array and keeps only entries whose z is "1" or whose k contains "video" in
     * any case. A row whose cleaned title equals the query, ignoring case, is marked viewed and
     * goes in the first list; other rows go in the second, each list capped separately with 0
     * meaning no cap. A missing name, z, k or link throws JSONException, which turns the whole
     * search into null.
     */
    public Pair<ArrayList<TorrentRow>, ArrayList<TorrentRow>> parseJsonSource(Context context, String query){
        try {
            int maxLimit = AppPreferences.getTorrentResultCount(context);
            JSONObject obj = fetchJson(getSearchUrl().replace("{s}", StringUtils.urlEncode(query)));
            if (obj != null) {
                JSONArray array = obj.getJSONArray("sr");
                ArrayList<TorrentRow> contents = new ArrayList<>();
                ArrayList<TorrentRow> others = new ArrayList<>();
                int index1 = 0;
                int index2 = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject child = (JSONObject)array.get(i);
                    // Escaped slashes in the name are unescaped before the title is used.
                    String title = child.getString("name").replace("\\/","/");
                    if ((child.getString("z").equals("1")) || (child.getString("k").toLowerCase().contains("video"))) {
                        TorrentRow tr = new TorrentRow(context);

                        // Size, unit, seeders, leechers and magnet are optional keys, and counts
                        // that fail to parse become 0.
                        if (child.has("size"))
                            tr.size = child.getString("size");
                        if (child.has("t"))
                            tr.sizeUnit = child.getString("t");
                        if (child.has("s"))
                            tr.seeders = StringUtils.parseIntOr(child.getString("s"),0);
                        if (child.has("l"))
                            tr.leechers = StringUtils.parseIntOr(child.getString("l"),0);
                        tr.pageUrl = child.getString("link");
                        tr.tracker = this;
                        if (child.has("m"))
                            tr.magnetLink = child.getString("m");
                        tr.parseTitle(title);

                        if (tr.hasTitleAndUrl()) {
                            // For the close-match test, bold tags are removed and the title goes
                            // through cutAtAnyOf with the characters ( [ / -, then is trimmed.
                            if (query.equalsIgnoreCase(StringUtils.cutAtAnyOf(StringUtils.removeAll(title,new String[]{"<b>","</b>"}),"([/-").trim())) {
                                tr.markViewed();
                                // Here index2 counts the first list and index1 the second, the
                                // reverse of parseTorrentino.
                                if ((maxLimit == 0) || (index2 < maxLimit)) {
                                    contents.add(tr);
                                    index2++;
                                }
                            } else {
                                if ((maxLimit == 0) || (index1 < maxLimit)) {
                                    others.add(tr);
                                    index1++;
                                }
                            }
                        }
                    }
                }
                return Pair.create(contents, others);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
