/*
 * Fetches details for one movie id on a background thread and parses the JSON response into a
 * MovieInfo. The callback's onStart runs before the fetch begins, and onLoaded runs with the
 * result afterwards. Both run on the thread AsyncTask uses for its pre and post steps. A response
 * that cannot be parsed reaches onLoaded as null.
 */
package com.seltelor.lazymediadeluxe.kinopoisk;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seltelor.lazymediadeluxe.util.HttpUtils;

public class MovieInfoTask extends AsyncTask<String, Void, MovieInfo> {

    /**
     * Kept for reference only. The request uses the id passed to execute, which load sets to the
     * same value.
     */
    String movieId;
    MovieInfoCallback callback;

    public static void load(String id, MovieInfoCallback callback) {
        // The thread-pool executor lets several lookups run at once instead of queuing behind
        // other AsyncTasks.
        new MovieInfoTask(id, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public MovieInfoTask(String movieId, MovieInfoCallback callback) {
        this.movieId = movieId;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected MovieInfo doInBackground(String... strings) {
        return fetchMovie(strings);
    }

    @Override
    protected void onPostExecute(MovieInfo movieInfo) {
        deliver(movieInfo);
    }

    protected MovieInfo fetchMovie(String... strings) {
        MovieInfo movieInfo;
        // The id is placed into the URL exactly as given, without URL encoding.
        String url = "https://getmovie.cc/api/kinopoisk.json?id={id}&token=YOUR_API_TOKEN".replace("{id}", strings[0]);
        String buffer = HttpUtils.fetchText(url);
        Gson gson = new GsonBuilder().create();
        try {
            // A body that is not valid JSON for this shape throws. That is caught below, so the
            // callback receives null instead of a crash.
            movieInfo = gson.fromJson(buffer, MovieInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
            movieInfo = null;
        }
        return movieInfo;
    }

    /**
     * Called only from onPostExecute, so the callback sees the result on the same thread as
     * onStart.
     */
    protected void deliver(MovieInfo movieInfo) {
        super.onPostExecute(movieInfo);
        callback.onLoaded(movieInfo);
    }

    public interface MovieInfoCallback {

        public void onStart();

        public void onLoaded(MovieInfo info);

    }

}
