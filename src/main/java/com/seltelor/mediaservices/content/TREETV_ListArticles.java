/*
 * Parses the site's catalogue and search result pages into lists of CoverArticle cards for the
 * browsing screens. parseList and parseSearchList fetch asynchronously through the shared
 * RxHttpClient, deliver the parsed list on the Android main thread through ParseCallback, and
 * report any failure as onError(-1); the search request also adds a Referer header.
 * parseBaseSearchList sends the same search request synchronously and reuses processingListSearch.
 * The two processing methods differ in the selectors they read, because catalogue and search pages
 * use different markup.
 */
package com.seltelor.mediaservices.content;

import android.util.Pair;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TREETV_ListArticles extends BaseParser
{
    // Служебная секция

	public TREETV_ListArticles(RxHttpClient rxOkHttp) 
    {
        super(rxOkHttp);
    } 

 	
	// Секция парсинга
	@Override
	public void parseList(String url, final ParseCallback contentParseInterface)
	{
		// Parsing runs in the subscriber after observeOn, so processingList also executes on the
		// main thread.
		mRxOkHttp.getDocument(url)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
			new Action1<Document>()
			{
				@Override
				public void call(Document document)
				{
                    // Получаем и обрабатываем список статей
					contentParseInterface.onResult(
                        processingList(document));
				}
			},
			new Action1<Throwable>()
			{
				@Override
				public void call(Throwable throwable)
				{
					// The throwable is not inspected; every network or parse error maps to code
					// -1.
					contentParseInterface.onError(-1);
				}
			});
	}

    // выделяем список статей
	public ArrayList<Article> processingList(Document doc)
    {
	    // Returns an empty list when the page has no div.item_wrap and null when an exception is
	    // thrown, so callers must handle both.
	    ArrayList<Article> articles = new ArrayList<>();

        try
        { 
            Elements elItems = doc.select("div.item_wrap");

            if (!elItems.isEmpty())
            {
                articles = new ArrayList<>();

                for (Element element : elItems)
                {
                    // Ссылка, заголовок, обложка
                    Article article = new CoverArticle();
                    
                    article.setArticleUrl(StringUtils.appendPathIfRelative("http://tree.tv", HtmlUtils.getAttribute(element.select("h2 a").first(), "href")));
                    article.setThumbUrl(StringUtils.appendPathIfRelative("http://tree.tv", HtmlUtils.getAttribute(element.select("img[style]").first(), "src")));
                    article.setTitle(HtmlUtils.getText(element.select("h2 a").first()));
                    
                    // Описание
                    article.setDescription(HtmlUtils.getText(element.select("div.description").first()));   
                     
                    // Дополнительная информация
                    Elements elJunrs = element.select("div.section_item");
                    // Blocks are read by position: the first section_item's first link becomes the
                    // info and the second's becomes the short info; with only one block, the short
                    // info is left unset.
                    if (elJunrs != null)
                    {
                        if (elJunrs.size() > 0)
                            article.setInfo(HtmlUtils.getText(elJunrs.get(0).select("a").first()));
                        if (elJunrs.size() > 1)
                            article.setInfoShort(HtmlUtils.getText(elJunrs.get(1).select("a").first()));
                        
                    }

                    // Проверка целостности
                    if (article.isValid())
                        articles.add(article);
                    
                } 
                 
            } 
        }
        catch (Exception e)
        {
            e.printStackTrace();
            articles = null;
        } 
         
        return articles;
    }

	// Поисковые запросы
	@Override
	public void parseSearchList(String url, final ParseCallback contentParseInterface)
	{
        ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
        // Search requests carry the site root as Referer in addition to the default headers.
        headers.add(Pair.create("Referer", "http://tree.tv"));

        mRxOkHttp.getDocumentWithHeaders(url, headers)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
            new Action1<Document>()
            {
                @Override
                public void call(Document document)
                {
                    // Получаем и обрабатываем список статей
                    contentParseInterface.onResult(
                        processingListSearch(document));
                }
            },
            new Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    contentParseInterface.onError(-1);
                }
            });
	}
    
    // выделяем список статей
	public ArrayList<Article> processingListSearch(Document doc)
    {
	    ArrayList<Article> articles = new ArrayList<>();

        try
        {
            Elements elItems = doc.select("div.item");

            if (!elItems.isEmpty())
            {
                articles = new ArrayList<>();

                for (Element element : elItems)
                {
                    // Ссылка, заголовок, обложка
                    Article article = new CoverArticle();
                    article.setArticleUrl(
                        StringUtils.appendPathIfRelative(
                            "http://tree.tv",
                                HtmlUtils.getAttribute(
                                    element.select("h2 a").first(),
                                        "href")));

                    // The thumbnail uses the last image in the preview, the same selector
                    // parseSimilar uses for this card markup.
                    article.setThumbUrl(
                        StringUtils.appendPathIfRelative(
                            "http://tree.tv",
                                HtmlUtils.getAttribute(
                                    element.select("div.preview img").last(),
                                        "src")));

                    article.setTitle(
                        HtmlUtils.getText(
                            element.select("h2 a").first()));

                    // The year text goes into the info and the genre text into the short info.
                    article.setInfo(
                        HtmlUtils.getText(
                            element.select("div.smoll_year").first()));

                    article.setInfoShort(
                        HtmlUtils.getText(
                            element.select("div.smoll_janr").first()));

                    if (article.isValid())
                        articles.add(article);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            articles = null;
        }

        return articles;
    }

	// Получение массива результатов поиска
	@Override
	public ArrayList<Article> parseBaseSearchList(String url)
	{
        ArrayList<Pair<String, String>> headers = HttpUtils.defaultHeaders();
        headers.add(Pair.create("Referer", "http://tree.tv"));
        // Fetches on the calling thread; a null document gives null rather than an empty list.
        Document document = HttpUtils.getDocumentWithHeaders(url, headers);
        return (document != null) ? processingListSearch(document) : null;
	}

}
