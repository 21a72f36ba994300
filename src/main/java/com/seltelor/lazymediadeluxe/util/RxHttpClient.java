/*
 * Wraps OkHttp calls in RxJava 1 Observables that run the blocking request on the io scheduler
 * when subscribed. They emit the response, its body text or a parsed Jsoup document.
 * executeRequest records each Call in a shared set so cancelPendingCalls can cancel calls in
 * flight, and that set is guarded by this instance's monitor. Non-2xx responses and I/O failures
 * reach subscribers through onError, never as null values.
 */
package com.seltelor.lazymediadeluxe.util;

import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxHttpClient {

    OkHttpClient client;
    /**
     * Raw set of Call objects, read and written only while holding this instance's lock.
     */
    HashSet pendingCalls;

    public RxHttpClient() {
        client = new OkHttpClient();
        pendingCalls = new HashSet();
    }

    /**
     * Cancels only calls that have started executing; any others are just dropped from the set. A
     * cancelled execute throws, which the subscriber receives as onError. Subscriptions whose Call
     * has not been created yet are not affected.
     */
    public synchronized void cancelPendingCalls() {
        for (Object obj : pendingCalls) {
            Call call = (Call) obj;
            if (call.isExecuted()) call.cancel();
        }
        pendingCalls.clear();
    }

    public Observable<Response> executeRequest(final OkHttpClient client, final Request request) {
        // Each subscription creates and executes a new Call, so subscribing twice sends the
        // request twice.
        return Observable.create(new Observable.OnSubscribe<Response>(){
            @Override
            public void call(Subscriber<? super Response> subscriber){
                try {
                    Call call = client.newCall(request);
                    synchronized (RxHttpClient.this) {
                        pendingCalls.add(call);
                    }
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        // The response body is left open here; the downstream consumer owns it,
                        // and fetchBody reads it through string().
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        // The message carries the status, for example "...with code 404".
                        subscriber.onError(new Exception("okHttp response not successful with code "+response.code()));
                    }
                }
                catch(Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Uses the shared client with OkHttp defaults and sends no extra headers.
     */
    public Observable<String> fetchText(String url) {
        Request request = new Request.Builder().url(url).build();
        return fetchBody(client, request);
    }

    public Observable<String> fetchBody(OkHttpClient client, Request request) {
        return executeRequest(client, request)
                .map(new Func1<Response, String>(){
                    @Override
                    public String call(Response response){
                        try {
                            return response.body().string();
                        }
                        catch(IOException ex) {
                            // Exceptions.propagate wraps the checked IOException so it can escape
                            // map, and RxJava delivers it as onError.
                            throw Exceptions.propagate(ex);
                        }
                    }
                });
    }

    public Observable<org.jsoup.nodes.Document> getDocument(String url) {
        return getDocumentWithHeaders(url, HttpUtils.defaultHeaders());
    }

    public Observable<org.jsoup.nodes.Document> getDocumentWithHeaders(String url, ArrayList<Pair<String, String>> headers) {
        // The default User-Agent is set first, then addHeader appends the caller's headers, so a
        // caller User-Agent is added alongside it rather than replacing it.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("User-Agent", AppConstants.USER_AGENT);
        if (headers!=null) {
            for (Pair<String, String> p : headers) builder.addHeader(p.first, p.second);
        }
        Request request = builder.build();
        return getDocumentFromRequest(client, request);
    }

    public Observable<org.jsoup.nodes.Document> getDocumentFromRequest(final OkHttpClient client, final Request request) {
        return fetchBody(client, request).map(new Func1<String, org.jsoup.nodes.Document>(){
            @Override
            public org.jsoup.nodes.Document call(String html) {
                // Jsoup parses malformed or empty HTML without throwing, so an empty body gives an
                // empty document, not an error or null.
                return org.jsoup.Jsoup.parse(html);
            }
        });
    }


}
