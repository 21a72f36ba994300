/*
 * Holds the list-level data for one article: its type, ID, article and content URLs, title,
 * description, thumbnail, info texts and sub-article count. Constructors reset the fields through
 * empty before assigning anything, and copy moves the shared fields over from another instance,
 * which ArticleParser uses when it is built from an Article. Most string getters turn null into ""
 * via StringUtils.nullToEmpty, so callers can test for emptiness without null checks; isValid and
 * getCompareID build on that.
 */
package com.seltelor.lazymediadeluxe.content;

import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.io.Serializable;

/*
 * Статья (ссылка на раздачу)
 */
public class Article implements Serializable {

    // Тип статьи и содержимое
    public enum ArticleType {cover, set, article}
    protected ArticleType mType;

    //------------------- Основные поля -----------------------//
    protected String mID;           // ID
    protected String mArticleUrl; // Ссылка на статью
    protected String mContentUrl; // Ссылка на внутреннее содержимое
    protected String mTitle;        // Заголовок
    protected String mDescription;  // Описание
    protected String mThumbUrl;       // Изображение (URL)

    protected String mInfo;
    protected String mInfoShort;
    /**
     * Boxed, but empty and both setters only ever store an int, starting from 0.
     */
    protected Integer mNumSubArticles;

    public Article(ArticleType type) {
        empty(type);
    }

	/**
	 * Always builds a cover article; the title passes through setTitle and so through
	 * StringUtils.cutAtAnyOf, while the other values are stored as given.
	 */
	public Article(String articleUrl, String title, String description, String thumbUrl) {

        empty(ArticleType.cover);

        mArticleUrl = articleUrl;
		setTitle(title);
        mDescription = description;
        mThumbUrl = thumbUrl;
	}

    public Article(String articleUrl, String title, String description, String thumbUrl, String info, String infoShort, int numSubArticles) {

        empty(ArticleType.cover);

        mArticleUrl = articleUrl;
        setTitle(title);
        mDescription = description;
        mThumbUrl = thumbUrl;

        mInfo = info;
        mInfoShort = infoShort;
        mNumSubArticles = numSubArticles;
    }

    /**
     * Resets type, URL, text and info fields to null and the sub-article count to 0; mID and
     * mContentUrl are not touched, so they keep any earlier value.
     */
    protected void empty(ArticleType type) {
        mType = type;
        mArticleUrl = null;
        mTitle = null;
        mDescription = null;
        mThumbUrl = null;
        mInfo = null;
        mInfoShort = null;
        mNumSubArticles = 0;
    }

    /**
     * Copies URL, text, info and count from another article; mType, mID and mContentUrl keep this
     * object's own values.
     */
    protected void copy(Article article) {
        mArticleUrl = article.mArticleUrl;
        mTitle = article.mTitle;
        mDescription = article.mDescription;
        mThumbUrl = article.mThumbUrl;
        mInfo = article.mInfo;
        mInfoShort = article.mInfoShort;
        mNumSubArticles = article.mNumSubArticles;
    }

    /**
     * Getters, setters
     */

    //------------------- getters and setters -----------------------------------//


    public ArticleType getType() {
        return mType;
    }

    public void setType(ArticleType mType) {
        this.mType = mType;
    }

    public String getID() {
		return StringUtils.nullToEmpty(mID);
	}

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getArticleUrl() {
		return StringUtils.nullToEmpty(mArticleUrl);
	}

    public void setArticleUrl(String mArticleUrl) {
        this.mArticleUrl = mArticleUrl;
    }

	public String getContentUrl() {
		return StringUtils.nullToEmpty(mContentUrl);
	}

    public void setContentUrl(String mContentUrl) {
        this.mContentUrl = mContentUrl;
    }

	public String getTitle() {
		return StringUtils.nullToEmpty(mTitle);
	}

    /**
     * Trims surrounding whitespace from the null-safe title, so an unset title gives "".
     */
    public String getClearTitle() {
        return getTitle().trim();
    }

    /**
     * Stores the title unchanged, unlike setTitle.
     */
    public void setTitleOriginal(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Every constructor that takes a title goes through here, passing the characters ( [ / - to
     * StringUtils.cutAtAnyOf before storing.
     */
    public void setTitle(String title) {
        this.mTitle = StringUtils.cutAtAnyOf(title, "([/-");
    }

    public String getDescription() {
        // Unlike the other text getters, this returns the raw field, which may be null.
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getThumbUrl() {
		return StringUtils.nullToEmpty(mThumbUrl);
	}

    public void setThumbUrl(String mThumbUrl) {
        this.mThumbUrl = mThumbUrl;
    }

    public void setInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    public void setInfoShort(String mInfoShort) {
        this.mInfoShort = mInfoShort;
    }

    public String getInfo() {
        return StringUtils.nullToEmpty(mInfo);
    }

    public String getInfoShort() {
        return StringUtils.nullToEmpty(mInfoShort);
    }

    public Integer getNumSubArticles() {
        return mNumSubArticles;
    }

    public void setNumSubArticles(int numSubArticles) {
        mNumSubArticles = numSubArticles;
    }

    /**
     * Проверка статьи на валидность
     */
    public boolean isValid() {
        // A null or empty title makes the article invalid; a title of only spaces still counts
        // because getTitle does not trim.
        return !getTitle().isEmpty();
    }

	/**
	 * Получение ID для сравнения статей
	 */
	public String getCompareID() {
		// Concatenates ID and article URL with nulls as "", so ID "7" and URL "/a/7" give "7/a/7",
		// and both unset give "".
		String result = StringUtils.nullToEmpty(mID);
		result += StringUtils.nullToEmpty(mArticleUrl);
		return result;
	}

}
