/*
 * Extends an article with background loading and parsing of its page. taskParse starts a task that
 * fetches the page through one shared HttpSession, keeps the result in mJsoupDoc and reports what
 * parseBase returns; when that task finishes it starts the review and similar tasks on the same
 * document. detectContent and the torrent task also read or replace that document. Tasks register
 * in mTasks so that stopAllTasks or destroy can cancel them. The parse hooks here return null or
 * false, and whatever they return goes straight to the listener.
 */
package com.seltelor.lazymediadeluxe.content;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.content.ContentTypes.MediaType;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.PlayerHeaders;
import com.seltelor.lazymediadeluxe.ui.tv.cards.TorrentRow;
import com.seltelor.lazymediadeluxe.util.DisplayUtils;
import com.seltelor.lazymediadeluxe.util.HttpSession;
import com.seltelor.lazymediadeluxe.util.HttpUtils;

import org.jsoup.nodes.Document;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ArticleParser extends Article {

	/**
	 * Shared by every request and task of this parser; setFilterCookie and setAllCookie configure
	 * it.
	 */
	private HttpSession mOkHttpCookie;

	private ParseListener mParseListener;
	/**
	 * Written by BaseTask and TorrentTask on background threads and read by the content, review
	 * and similar tasks; stays null until a fetch returns a document.
	 */
	private Document mJsoupDoc;

	private BaseTask mParserBaseTask;
	private HashSet<AsyncTask> mTasks;
	/**
	 * Incremented by detectContent and decremented in parseContent, both synchronized, so it
	 * counts content requests whose parse has not yet run.
	 */
	private int mRunningTask;
	/**
	 * Starts at 1 and goes up by one after each review result is delivered.
	 */
	private int mReviewCurrentPage;

	/**
	 * init runs before copy, so the copied fields override the reset while the type stays article.
	 */
	public ArticleParser(Article article) {
		super(ArticleType.article);
		init();
		copy(article);
	}

	public ArticleParser(String articleUrl) {
		super(ArticleType.article);
		init();
		mArticleUrl = articleUrl;
	}

	protected void init() {
		super.empty(ArticleType.article);
		setReviewCurrentPage(1);
		mTasks = new HashSet<>();
		mOkHttpCookie = new HttpSession();
		mRunningTask = 0;
	}

	protected void destroy() {
		for (AsyncTask task : mTasks) {
			DisplayUtils.cancelTask(task);
		}
		mTasks.clear();
	}

	public void setFilterCookie(String[] args) {
		mOkHttpCookie.addAllowedCookies(args);
	}
	public void setAllCookie(boolean setAllCookie) {
		mOkHttpCookie.setKeepAllCookies(setAllCookie);
	}
	public String httpPost(String url, String body, ArrayList<Pair<String, String>> headers) {
		return mOkHttpCookie.post(url, body, headers);
	}
	public String httpGet(String url) {
		return mOkHttpCookie.get(url, HttpUtils.defaultHeaders());
	}
	public String httpGet(String url, ArrayList<Pair<String, String>> headers) {
		return mOkHttpCookie.get(url, headers);
	}
	public ArrayList<Pair<String, String>> buildCookieHeaders(ArrayList<Pair<String, String>> headers) {
		return mOkHttpCookie.buildHeaders(headers);
	}
	public String getCookie(String key) {
		return mOkHttpCookie.getCookie(key);
	}

	/**
	 * Each task removes itself in onPostExecute; a cancelled task leaves the set only through
	 * stopAllTasks, destroy or removeTask.
	 */
	public void addTask(AsyncTask task) {
		mTasks.add(task);
	}

	public void removeTask(AsyncTask task) {
		mTasks.remove(task);
	}

	public synchronized void stopAllTasks() {
		// iterate over a copy, removeTask modifies mTasks
		Iterator<AsyncTask> i = new ArrayList<>(mTasks).iterator();
		while (i.hasNext()) {
			// A failure while cancelling one task is printed, and the loop goes on with the rest.
			try {
				AsyncTask task = i.next();
				DisplayUtils.cancelTask(task);
				removeTask(task);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parsers
	 */

	public void taskParse(ParseListener listener) {
		// The listener must be set before execution, because executeOnExecutor runs onPreExecute,
		// and with it onStart, on the calling thread.
		mParseListener = listener;
		mParserBaseTask = new BaseTask();
		mParserBaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		addTask(mParserBaseTask);
	}

	public void taskParseTorrent(Context context, String torrentUrl, TorrentListener listener) {
		// TorrentTask starts and registers itself in its constructor, so no reference is kept
		// here.
		new TorrentTask(context, torrentUrl, listener);
	}

	/**
	 * ContentTask parses mJsoupDoc, so this needs a finished base or torrent fetch; before one,
	 * parseContent receives null.
	 */
	public synchronized void detectContent(MediaType request) {
		// Counted before the task starts, so getRunningTask already includes this request.
		mRunningTask++;
		new ContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	/**
	 * Get, set
	 */
	public Document getJsoupDoc() {
		return mJsoupDoc;
	}

	public void setReviewCurrentPage(int reviewCurrentPage) {
		mReviewCurrentPage = reviewCurrentPage;
	}

	public int getReviewCurrentPage() {
		return mReviewCurrentPage;
	}

	/**
	 * parse base
	 * @param doc
	 */
	public ArticleInfo parseBase(Document doc) {
		return null;
	}

	/**
	 * parse content
	 * @param doc
	 */
	public synchronized FolderItem parseContent(Document doc, MediaType request) {
		// Balances the increment in detectContent; an override that skips this leaves
		// getRunningTask above zero.
		mRunningTask--;
		return null;
	}

	/**
	 * parse review
	 * @param doc
	 */
	public ArrayList<Review> parseReview(Document doc, int page) {
		return null;
	}

	/**
	 * parse similar
	 * @param doc
	 */
	public ArrayList<Article> parseSimilar(Document doc) {
		return null;
	}

	/**
	 * parse torrent
	 * @param doc
	 */
	public ArrayList<TorrentRow> parseTorrent(Context context, Document doc) {
		return null;
	}

	/**
	 * Extended section
	 */
	public boolean hasExtendedSection() {
		return false;
	};

	public String getNameExtendedSection() {
		return null;
	};

	/**
	 * Get service player options
	 */
	public PlayerHeaders getServicePlayerOptions() {
		return null;
	};

	/**
	 * Get count of running task
	 */
	public int getRunningTask() {
		return mRunningTask;
	}

	/**
	 * Tasks
	 */

	private class BaseTask extends AsyncTask<Void, Integer, ArticleInfo> {
		protected void onPreExecute() {
			super.onPreExecute();
			mParseListener.onStart();
		}
		@Override
		protected ArticleInfo doInBackground(Void... param) {
			// Kept in the shared field so that the review, similar and content tasks parse this
			// page without fetching it again.
			mJsoupDoc = mOkHttpCookie.getDocument(mArticleUrl);
			if (mJsoupDoc != null)
				return parseBase(mJsoupDoc);
			else
				return null;
		}

		@Override
		protected void onPostExecute(ArticleInfo articleInfo) {
			super.onPostExecute(articleInfo);
			removeTask(this);
			// Runs on the UI thread; the info is null when the fetch failed or parseBase returned
			// null.
			mParseListener.onBaseParsed(articleInfo);
			// Review and similar tasks start even when the fetch failed, and in that case they
			// parse a null document.
			new ReviewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new SimilarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class ContentTask extends AsyncTask<MediaType, Integer, FolderItem> {

		MediaType request;

		protected void onPreExecute() {
			addTask(this);
			super.onPreExecute();
		}
		@Override
		protected FolderItem doInBackground(MediaType... param) {
			// Kept in a field so that onPostExecute can report which media type the result belongs
			// to.
			request = param[0];
			return parseContent(mJsoupDoc, request);
		}

		@Override
		protected void onPostExecute(FolderItem mediaFolderItem) {
			super.onPostExecute(mediaFolderItem);
			removeTask(this);
			mParseListener.onContentParsed(request, mediaFolderItem);
		}
	}

	private class ReviewTask extends AsyncTask<Void, Integer, ArrayList<Review>> {

		protected void onPreExecute() {
			addTask(this);
			super.onPreExecute();
		}
		@Override
		protected ArrayList<Review> doInBackground(Void... param) {
			// Reads the page counter at run time, so the first call asks for page 1.
			return parseReview(getJsoupDoc(), getReviewCurrentPage());
		}

		@Override
		protected void onPostExecute(ArrayList<Review> reviews) {
			super.onPostExecute(reviews);
			removeTask(this);
			mParseListener.onReviewsParsed(reviews);
			// Advanced only after delivery, so a page's reviews reach the listener before the next
			// page number is used.
			setReviewCurrentPage(getReviewCurrentPage()+1);
		}
	}

	private class SimilarTask extends AsyncTask<Void, Integer, ArrayList<Article>> {

		protected void onPreExecute() {
			addTask(this);
			super.onPreExecute();
		}
		@Override
		protected ArrayList<Article> doInBackground(Void... param) {
			return parseSimilar(getJsoupDoc());
		}

		@Override
		protected void onPostExecute(ArrayList<Article> articles) {
			super.onPostExecute(articles);
			removeTask(this);
			mParseListener.onSimilarParsed(articles);
		}
	}

	private class TorrentTask extends AsyncTask<Void, Integer, ArrayList<TorrentRow>> {

		Context context;
		String url;
		TorrentListener listener;

		public TorrentTask(Context context, String url, TorrentListener listener) {
			this.context = context;
			this.url = url;
			this.listener = listener;
			// Execution starts before registration, so onPreExecute and the listener's onStart run
			// before the task is in mTasks.
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			addTask(this);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			listener.onStart();
		}
		@Override
		protected ArrayList<TorrentRow> doInBackground(Void... param) {
			// Replaces the shared document with the torrent page, so any content, review or
			// similar task started later parses this page.
			mJsoupDoc = mOkHttpCookie.getDocument(url);
			if (mJsoupDoc != null)
				return parseTorrent(context, mJsoupDoc);
			else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<TorrentRow> torrents) {
			super.onPostExecute(torrents);
			removeTask(this);
			listener.onTorrentsLoaded(torrents);
		}
	}

	public interface ParseListener {
		void onStart();
		void onBaseParsed(ArticleInfo mArticle);
		void onContentParsed(MediaType request, FolderItem rootFolder);
		void onSimilarParsed(ArrayList<Article> similar);
		void onReviewsParsed(ArrayList<Review> reviews);
	}

	public interface TorrentListener {
		void onStart();
		void onTorrentsLoaded(ArrayList<TorrentRow> torrents);
	}
}
