/*
 * Parses the site's collection listing into SetArticle entries, each identified by a data-call id
 * rather than by a page URL. parseList fetches the page through the shared RxHttpClient and passes
 * the result of processingList to the callback on the main thread. Any error is mapped to
 * onError(-1).
 */
package com.seltelor.mediaservices.content;

import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.SetArticle;
import com.seltelor.lazymediadeluxe.model.base.BaseParser;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.RxHttpClient;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TREETV_ListSet extends BaseParser
{
    // Служебная секция

	public TREETV_ListSet(RxHttpClient rxOkHttp) 
    {
        super(rxOkHttp);
    } 

 	
	// Секция парсинга
	@Override
	public void parseList(String url, final ParseCallback contentParseInterface)
	{
		// The document is delivered on the main thread, where processingList runs before the
		// callback receives its list.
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
					contentParseInterface.onError(-1);
				}
			});
	}

    // выделяем список статей
	public ArrayList<Article> processingList(Document doc)
    {
	    // The result is an empty list when no div.item is found and null if parsing throws.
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
                    SetArticle article = new SetArticle();
                    
                    // The set's identifier is the data-call attribute of the first link in the
                    // card.
                    article.setID(
                        HtmlUtils.getAttribute(
                            element.select("a").first(), "data-call"));
                            
                    // The cover comes from the first image in the card, and a relative path is
                    // prefixed with the site root.
                    article.setThumbUrl(
                        StringUtils.appendPathIfRelative(
                            "http://tree.tv",
                                HtmlUtils.getAttribute(
                                    element.select("img").first(),
                                        "src")));                            

                    article.setTitle(
                        HtmlUtils.getText(
                            element.select("h2 a").first()));

                    // The creation-date text is stored as the description.
                    article.setDescription(
                        HtmlUtils.getText(
                            element.select("div.date_create").first()));                                 
                    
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
	{}
	
}
