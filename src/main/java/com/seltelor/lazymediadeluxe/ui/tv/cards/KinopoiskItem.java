/*
 * Holds the data for one movie card: the MovieInfo, plus an optional SearchItem whose rating
 * KinopoiskCardView shows when the movie has no kpRating. While movie is null the card shows only
 * its progress bar, and setMovie can supply the movie later.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import java.io.Serializable;

import com.seltelor.lazymediadeluxe.kinopoisk.MovieInfo;
import com.seltelor.lazymediadeluxe.kinopoisk.SearchItem;
import com.seltelor.lazymediadeluxe.model.ItemType;

public class KinopoiskItem extends ItemType implements Serializable {

    MovieInfo movie;
    SearchItem info;

    public KinopoiskItem(MovieInfo movie) {
        super(Kind.KINOPOISK);
        this.movie = movie;
    }

    public void setMovie(MovieInfo movie) {
        this.movie = movie;
    }

    public void setInfo(SearchItem info) {
        this.info = info;
    }

    public MovieInfo getMovie() {
        return movie;
    }

    public SearchItem getInfo() {
        return info;
    }
}
