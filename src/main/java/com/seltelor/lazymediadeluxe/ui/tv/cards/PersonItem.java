/*
 * Holds a person's title, body text and thumbnail URL under kind PERSON, set only by the
 * constructor. PersonCardView hides an empty body and skips the photo load for an empty URL.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import java.io.Serializable;

import com.seltelor.lazymediadeluxe.model.ItemType;

public class PersonItem extends ItemType implements Serializable {

    private String
            title, body, thumbUrl;

    public PersonItem(String title, String body, String thumbUrl) {
        super(ItemType.Kind.PERSON);
        this.title = title;
        this.body = body;
        this.thumbUrl = thumbUrl;
    }


    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
