/*
 * Turns a film page from the site, already loaded as a jsoup Document, into the app's article
 * data. parseBase fills the text fields from CSS selectors and queues content detection: photos on
 * every call, and video only once a fingerprint is stored by TREETV_ExtendedSettings. parseContent
 * then builds a FolderItem for the requested media type, handing video to TreeTvParser by file id
 * and collecting screenshot links for photos. parseSimilar makes one extra HTTP request built from
 * data attributes on the page, and parseReview reads the comment blocks. The remaining overrides
 * link the article to the activation screen and give the player its request headers.
 */
package com.seltelor.mediaservices.content;

import android.text.TextUtils;
import android.util.Pair;

import com.seltelor.lazymediadeluxe.AppConstants;
import com.seltelor.lazymediadeluxe.BaseApplication;
import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.content.ArticleInfo;
import com.seltelor.lazymediadeluxe.content.ArticleParser;
import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.content.CoverArticle;
import com.seltelor.lazymediadeluxe.content.Review;
import com.seltelor.lazymediadeluxe.model.media.FileItem;
import com.seltelor.lazymediadeluxe.model.media.FolderItem;
import com.seltelor.lazymediadeluxe.model.media.PlayerHeaders;
import com.seltelor.lazymediadeluxe.util.HtmlUtils;
import com.seltelor.lazymediadeluxe.util.HttpUtils;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.extractors.TreeTvParser;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TREETV_Article extends ArticleParser
{   
    /**
     * Template for the similar-films request; parseSimilar fills {1} to {4} with the film, genre,
     * page-type and first-country ids read from the page, in that order.
     */
    private static final String URL_SIMULAR = "http://tree.tv/film/index/poxog?id={1}&janr_id={2}&page_type={3}&first_country_id={4}";

    // Служебная секция

	public TREETV_Article(Article article) 
	{
         super(article);
	} 
 
	// Секция парсинга
    @Override
    public ArticleInfo parseBase(Document doc)
    {
         ArticleInfo articleInfo = new ArticleInfo(this);
		 
		 // Single-value fields take the first match, while list fields join every match with comma
		 // and space; for example, two genre links Drama and Crime give "Drama, Crime".
		 articleInfo.description = HtmlUtils.getText(doc.select("div.description").first());
		 articleInfo.genre = HtmlUtils.joinElementTexts(doc.select("div.list_janr a"), ", ");
		 articleInfo.actors = HtmlUtils.joinElementTexts(doc.select("div.actors_content"), ", ");
		 articleInfo.director = HtmlUtils.joinElementTexts(doc.select("span.regiser_item"), ", ");
		 articleInfo.year = HtmlUtils.getElementText(doc.select("div.list_year a").first(), true);
		 articleInfo.imdbRating = HtmlUtils.getElementText(doc.select("span.imdb_logo").first(), true);
		 articleInfo.kinopoiskRating = HtmlUtils.getElementText(doc.select("span.kp_logo").first(), true);

		 // Video is detected only when at least one of the stored hash, user agent or components
		 // strings is non-empty, because isReadyFingerprint tests their concatenation; photos are
		 // detected regardless.
		 if (TREETV_ExtendedSettings.isReadyFingerprint(BaseApplication.getAppContext()))
			detectContent(ContentTypes.MediaType.video);         
		 
		 detectContent(ContentTypes.MediaType.photo);        

         return articleInfo;
    }    
	 
	@Override
	public FolderItem parseContent(Document doc, ContentTypes.MediaType mediaType)
	{
		 super.parseContent(doc, mediaType);

         FolderItem folder = new FolderItem();
        
         switch (mediaType)
         {
             case video:
                 // Only the first accordion item's data-file_id is used; when it is missing or
                 // empty, the empty folder created above is returned and TreeTvParser is not
                 // called.
                 String fileID = HtmlUtils.getAttribute(doc.select("div.accordion_content_item").first(), "data-file_id");
                 if (!TextUtils.isEmpty(fileID))
                     folder = new TreeTvParser()
                         .parseSources(fileID);
                 
				 break;

             case photo:
                 Elements items = doc.select("div.screen_bg");
                 if (items != null)
                 {
                     for (Element element : items)
                     {
                         // Relative screenshot links are prefixed with the site root, and the same
                         // resolved URL is passed in both URL positions of the FileItem.
                         String imageUrl = StringUtils.appendPathIfRelative(
                             "http://tree.tv", 
                                 HtmlUtils.getAttribute(
                                     element.select("a").first(),
                                         "href"));
                        
                         FileItem file = new FileItem(
                             folder, 
                                 ContentTypes.MediaType.photo, 
                                     HtmlUtils.getAttribute(element.select("a").first(), "title"), 
                                         imageUrl, 
                                             imageUrl);
                                                 
                         // Проверка на корректность ссылки
                         if (file.hasSource())
                             folder.addFile(file);  
                     }
                 }

                 break;
			 
             // Other media types yield the empty folder.
             default:
                 break;
         }

		 return folder;
	}

    public class Source
    {
        public String src;
        public String label;
        public String point;
    }

    public class Section
    {
        public String name;
        public Source[] sources;
    }
	
	@Override
	public ArrayList<Article> parseSimilar(Document doc)
	{
        // Stays null unless the page has the similar tab, the request returns a document and that
        // document holds at least one div.item; a non-null list can still be empty if no card
        // passes isValid.
        ArrayList<Article> articles = null;

        try
        {
            // Ищем данные для подкачки
            Element elPoxog = doc.select("a[data-tabs=poxog]").first();
            
            if (elPoxog != null)
            {
                // ID фильма
                String film_id = HtmlUtils.getAttribute(elPoxog, "data-film_id");

                // ID жанра
                String janr_id = HtmlUtils.getAttribute(elPoxog, "data-janr_id");

                // Тип страницы
                String page_type = HtmlUtils.getAttribute(elPoxog, "data-page_type");

                // Страна
                String first_country_id = HtmlUtils.getAttribute(elPoxog, "data-first_country_id");

                // Attribute values are substituted verbatim; if any of them is null,
                // String.replace throws NullPointerException and the catch below turns the whole
                // result into null.
                Document document = HttpUtils.getDocument(
                    URL_SIMULAR
                        .replace("{1}", film_id)
                        .replace("{2}", janr_id)
                        .replace("{3}", page_type)
                        .replace("{4}", first_country_id));

                if (document != null)
                {
                    Elements elItems = document.select("div.item");
                    if (!elItems.isEmpty())
                    {
                        articles = new ArrayList<>();

                        for (Element element : elItems)
                        {
                            Article article = new CoverArticle();
				            article.setArticleUrl(StringUtils.appendPathIfRelative(
                                "http://tree.tv", HtmlUtils.getAttribute(element.select("h2 a").first(), "href")));
                            // The thumbnail comes from the last image inside div.preview, not the
                            // first.
                            article.setThumbUrl(StringUtils.appendPathIfRelative(
                                "http://tree.tv", HtmlUtils.getAttribute(element.select("div.preview img").last(), "src")));
                            article.setTitle(HtmlUtils.getText(element.select("h2 a").first()));                 
                            if (article.isValid())
                                articles.add(article);
                        }
                    }              
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure discards the cards already collected, so callers see either a full list
            // or null.
            articles = null;
        }

        return articles;
	}

    @Override
    public ArrayList<Review> parseReview(Document doc, int page)
    {
        // Unlike parseSimilar, this returns an empty list rather than null when nothing is found,
        // and reviews added before an exception are kept.
        ArrayList<Review> result = new ArrayList<>();
        try
        {
            Elements elItems = doc.select("div.comment");
            if (elItems != null)
            {
                for (Element element : elItems)
                {
                    String autor = HtmlUtils.getText(element.select("span.nick_name a").first());
                    String text = HtmlUtils.getText(element.select("p").first());
                    String date = HtmlUtils.getText(element.select("div.right_date span").first());
                    String avatar = StringUtils.appendPathIfRelative(
                        "http://tree.tv", HtmlUtils.getAttribute(element.select("img.avatar").first(), "src"));

                    Review review = new Review(autor, text, date, avatar);
                    if (review.isValid())
                        result.add(review);
                }   
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
             
        return result;
    }

	// Доп. сервисы

	@Override
	public boolean hasExtendedSection()
	{
        // The activation section is offered only while no fingerprint value is stored, which is
        // the inverse of the video gate in parseBase.
        return !TREETV_ExtendedSettings.isReadyFingerprint(BaseApplication.getAppContext());
	}
	
    @Override
    public String getNameExtendedSection()
    {        
        return BaseApplication.getAppContext().getString(R.string.activation);
    }

	@Override
	public PlayerHeaders getServicePlayerOptions()
	{
         PlayerHeaders headers = new PlayerHeaders();
                         
         // Headers supplied to the player: an Origin set to the site's player host, plus the
         // app-wide user agent.
         headers.add(Pair.create("Origin", "http://player.tree.tv"));
         headers.add(Pair.create("User-Agent", AppConstants.USER_AGENT));

         return headers;
    }    
}
