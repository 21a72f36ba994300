/*
 * A single film found by a search. It holds the id, rating, title, year and absolute page URL, all
 * as text. It implements Serializable, so it can be written to a Bundle.
 */
package com.seltelor.lazymediadeluxe.kinopoisk;

import java.io.Serializable;

public class SearchItem implements Serializable {

    public String id;
    public String rating;
    public String title;
    public String year;
    public String url;

    public SearchItem(String id, String rating, String title, String year, String url) {
        this.id = id;
        this.rating = rating;
        this.title = title;
        this.year = year;
        this.url = url;
    }

}
