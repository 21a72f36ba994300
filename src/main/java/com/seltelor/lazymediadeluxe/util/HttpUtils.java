/*
 * Stateless helpers for one-shot OkHttp calls: fetching text, finding the final URL after
 * redirects, parsing HTML with Jsoup, and downloading a file. The short overloads funnel into the
 * WithTimeout variants with a 7-second default. Each call builds a new client whose connect, write
 * and read timeouts all use that value. Every helper catches exceptions, prints them and returns
 * null, which is also the result for a non-2xx status.
 */
package com.seltelor.lazymediadeluxe.util;

import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class HttpUtils {

    /**
     * Same settings as createClientWithTimeout(7); HttpSession and downloadFile use it.
     */
    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(7, TimeUnit.SECONDS)
                .writeTimeout(7, TimeUnit.SECONDS)
                .readTimeout(7, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Each of the three phases gets its own allowance of that many seconds, so a whole call can
     * take longer than the value.
     */
    public static OkHttpClient createClientWithTimeout(int seconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns a new list on each call, so callers can append to it without affecting others.
     */
    public static ArrayList<Pair<String, String>> defaultHeaders() {
        ArrayList<Pair<String, String>> headers = new ArrayList<>();
        headers.add(Pair.create("User-Agent", AppConstants.USER_AGENT));
        return headers;
    }

    public static String fetchText(String url) {
        return fetchText(url, defaultHeaders());
    }

    public static String fetchText(String url, ArrayList<Pair<String, String>> headers) {
        return fetchTextWithTimeout(url, headers, 7);
    }

    public static String fetchTextWithTimeout(String url, ArrayList<Pair<String, String>> headers, int seconds) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            // A null or empty list sends the request without extra headers.
            if (headers!=null && headers.size()>0) {
                for (Pair<String, String> p : headers) builder.addHeader(p.first, p.second);
            }
            Request request = builder.build();
            OkHttpClient client = HttpUtils.createClientWithTimeout(seconds);
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) return response.body().string();
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return null;
    }

    public static String getRedirectedUrl(String url, ArrayList<Pair<String, String>> headers) {
        return getRedirectedUrlWithTimeout(url, headers, 7);
    }

    /**
     * Relies on OkHttp following redirects: response.request() is the last request in the chain,
     * so a 302 from /a to /b returns the /b URL. The body is never read, so the response is closed
     * at once; its status and request remain readable afterwards.
     */
    public static String getRedirectedUrlWithTimeout(String url, ArrayList<Pair<String, String>> headers, int seconds) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            if (headers!=null && headers.size()>0) {
                for (Pair<String, String> p : headers) builder.addHeader(p.first, p.second);
            }
            Request request = builder.build();
            OkHttpClient client = HttpUtils.createClientWithTimeout(seconds);
            Response response = client.newCall(request).execute();
            response.close();
            if (response.isSuccessful()) return response.request().url().toString();
        }
        catch(Exception ex) { ex.printStackTrace(); }
        return null;
    }

    public static org.jsoup.nodes.Document getDocument(String url) {
        return getDocumentWithHeaders(url, defaultHeaders());
    }

    public static org.jsoup.nodes.Document getDocumentWithHeaders(String url, ArrayList<Pair<String, String>> headers) {
        // An empty body gives null, the same as a failed fetch.
        String html = fetchText(url, headers);
        return (!TextUtils.isEmpty(html)) ? org.jsoup.Jsoup.parse(html) : null;
    }

    public static File downloadFile(String url, ArrayList<Pair<String, String>> headers, File targetFile) {
        try {
            // Any old file is removed first, so a failed download never leaves the previous
            // contents in place.
            if (targetFile.exists()) targetFile.delete();
            OkHttpClient client = createClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            if (headers!=null) {
                for (Pair<String, String> p : headers) builder.addHeader(p.first, p.second);
            }
            Response response = client.newCall(builder.build()).execute();
            if (response.isSuccessful()) {
                // Copies the body in reads of up to 8192 bytes into the sink's buffer, writing out
                // complete segments as they fill, so the whole file is never held in memory.
                BufferedSource s = response.body().source();
                BufferedSink dest = Okio.buffer(Okio.sink(targetFile));
                Buffer d = dest.buffer();
                while(s.read(d, 8192) != -1) dest.emitCompleteSegments();
                dest.flush();
                dest.close();
                s.close();
                // A zero-length result is reported as null, although the empty file stays on disk.
                return (targetFile.length()>0) ? targetFile : null;
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return null;
    }

}
