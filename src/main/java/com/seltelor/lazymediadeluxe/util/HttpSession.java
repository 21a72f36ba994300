/*
 * Wraps one OkHttpClient with a hand-managed cookie store, so that successive GET and form POST
 * calls share session cookies. storeCookies parses the Set-Cookie headers of each successful
 * response into two maps. allCookies keeps every received cookie for getCookie. cookies keeps only
 * allow-listed names, or all names when keepAllCookies is set, and buildHeaders turns it into the
 * Cookie header of the next request. Exceptions are printed and reported as a null result, and
 * non-2xx responses store no cookies.
 */
package com.seltelor.lazymediadeluxe.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpSession {

    boolean keepAllCookies;
    OkHttpClient client;
    HashMap<String, String> cookies;
    HashMap<String, String> allCookies;
    /**
     * Raw set of names; matching is exact and case-sensitive.
     */
    HashSet allowedCookieNames;

    /**
     * With no names allowed, nothing is sent back until addAllowedCookies or
     * setKeepAllCookies(true) is called.
     */
    public HttpSession() { this(null); }

    public HttpSession(String[] cookieNames) {
        client = HttpUtils.createClient();
        cookies = new HashMap<>();
        allCookies = new HashMap<>();
        allowedCookieNames = new HashSet();
        addAllowedCookies(cookieNames);
        keepAllCookies = false;
    }

    /**
     * Affects only cookies received afterwards; cookies already stored are not filtered or added
     * again.
     */
    public void setKeepAllCookies(boolean value) { keepAllCookies = value; }

    public void addAllowedCookies(String[] cookieNames) {
        if (cookieNames != null) {
            for (String name : cookieNames) allowedCookieNames.add(name);
        }
    }

    public String get(String url, ArrayList<Pair<String, String>> headers) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            // Uses addHeader, so a Cookie header supplied by the caller is sent next to the
            // session's Cookie header rather than being replaced.
            ArrayList<Pair<String, String>> requestHeaders = buildHeaders(headers);
            for (Pair<String, String> p : requestHeaders) builder.addHeader(p.first, p.second);
            Request request = builder.build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                storeCookies(response.headers());
                // A non-2xx status skips this branch and returns null.
                return response.body().string();
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return null;
    }

    public String postWithQuery(String url, ArrayList<Pair<String, String>> headers) {
        String data = "";
        int ipos = url.indexOf("?");
        if (ipos>-1) {
            data = url.substring(ipos+1);
            url = url.substring(0, ipos);
        }
        return post(url, data, headers);
    }

    public String post(String url, String data, ArrayList<Pair<String, String>> headers) {
        try {
            headers = buildHeaders(headers);
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), data);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);
            // Unlike get, header() replaces earlier values of the same name, so the session Cookie
            // header, which comes last, overrides a caller-supplied one.
            for (Pair<String, String> p : headers) builder.header(p.first, p.second);
            Request request = builder.build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                storeCookies(response.headers());
                return response.body().string();
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return null;
    }

    /**
     * Caller headers come first, then one Cookie header of the form "a=1; b=2" in HashMap
     * iteration order. The Cookie header is omitted when no cookies are stored. Null or empty
     * input still yields a list, never null.
     */
    public ArrayList<Pair<String, String>> buildHeaders(ArrayList<Pair<String, String>> headers) {
        ArrayList<Pair<String, String>> results = new ArrayList<>();
        if (headers!=null && headers.size()>0) results.addAll(headers);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            String name = e.getKey();
            String value = e.getValue();
            if (sb.length()>0) sb.append("; ");
            sb.append(name).append("=").append(value);
        }
        if (sb.length()>0) results.add(Pair.create("Cookie", sb.toString()));
        return results;
    }

    // Every received cookie is remembered; only allowed ones (or all, if enabled) are sent back
    private void storeCookies(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.name(i).equalsIgnoreCase("Set-Cookie")) {
                String value = headers.value(i);
                // Each ';' piece is treated as its own cookie, so "sid=42; Path=/" stores sid→42
                // and a second entry for the Path piece. A piece without '=' is stored with an
                // empty value.
                String[] pairs = value.split(";");
                if (pairs!=null) {
                    for(String pair : pairs) {
                        if (!TextUtils.isEmpty(pair.trim())) {
                            String name = pair;
                            value = "";
                            // The split happens at the first '=', so "t=a=b" stores t→"a=b".
                            int iseq = pair.indexOf('=');
                            if (iseq>-1) {
                                name = pair.substring(0, iseq);
                                value = pair.substring(iseq+1);
                            }
                            if (keepAllCookies || allowedCookieNames.contains(name)) {
                                this.cookies.put(name, value);
                            }
                            // A later value for the same name overwrites the earlier one.
                            this.allCookies.put(name, value);
                        }
                    }
                }
            }
        }
    }

    public String getCookie(String name) {
        return (allCookies != null) ? allCookies.get(name) : null;
    }

    /**
     * Sends the stored session cookies and the default User-Agent. Returns null when the fetch
     * fails or the body is empty.
     */
    public org.jsoup.nodes.Document getDocument(String url) {
        String html = get(url, HttpUtils.defaultHeaders());
        return (!TextUtils.isEmpty(html)) ? org.jsoup.Jsoup.parse(html) : null;
    }
}
