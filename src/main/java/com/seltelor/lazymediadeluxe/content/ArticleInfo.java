/*
 * Collects display data for one article: title and description are taken from the parser at
 * construction, and the remaining public fields stay null until assigned directly. buildInfoLine
 * turns them into one localized summary line.
 */
package com.seltelor.lazymediadeluxe.content;

import android.content.Context;

import com.seltelor.lazymediadeluxe.R;
import com.seltelor.lazymediadeluxe.util.StringUtils;

public class ArticleInfo {

    public String title;
    public String description;

    public String genre;
    public String duration;
    public String year;
    public String country;
    public String director;
    public String scenario;
    public String producer;
    public String actors;
    public String originalTitle;
    public String kinopoiskRating;
    public String imdbRating;

    public ArticleInfo(ArticleParser article) {
        title = article.mTitle;
        description = article.mDescription;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Passes the fields to joinNonEmpty with " • " in a fixed order: year, country, genre,
     * duration, then director, producer, scenario, IMDb, Kinopoisk and actors, each paired with
     * its localized label by joinWithAffixes using ": ".
     */
    public String buildInfoLine(Context context) {
        return StringUtils.joinNonEmpty(" • ", new String[] {
                year,
                country,
                genre,
                duration,
                StringUtils.joinWithAffixes(": ", context.getString(R.string.director), director),
                StringUtils.joinWithAffixes(": ", context.getString(R.string.producer), producer),
                StringUtils.joinWithAffixes(": ", context.getString(R.string.scenatio), scenario),
                StringUtils.joinWithAffixes(": ", context.getString(R.string.imdb), imdbRating),
                StringUtils.joinWithAffixes(": ", context.getString(R.string.kinopoisk), kinopoiskRating),
                StringUtils.joinWithAffixes(": ", context.getString(R.string.actors), actors) });
    }

    public String getDescription() {
        return description;
    }
}
