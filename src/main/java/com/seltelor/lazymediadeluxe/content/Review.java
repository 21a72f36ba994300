package com.seltelor.lazymediadeluxe.content;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.io.Serializable;

/**
 * A parsed review. Only author and text decide validity; date and avatar are carried as given.
 */
public class Review implements Serializable {

    private String author;
    private String text;
    private String date;
    private String avatar;

    /**
     * reset runs first, then every setter, so author is cut here just as it is in setAuthor.
     */
    public Review(String author, String text, String date, String avatar) {
        reset();
        setAuthor(author);
        setText(text);
        setDate(date);
        setAvatar(avatar);
    }

    protected void reset() {
        author = null;
        text = null;
        date = null;
    }


    /**
     * Checks the stored, already cut author, not the value passed in.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(text) &&
                !TextUtils.isEmpty(author));
    }

    public void setAuthor(String author) {
        // The cut happens on write, so getAuthor and isValid only ever see the shortened value.
        this.author = StringUtils.cutAtAnyOf(author, "([/-");
    }

    public String getAuthor(){
        // Returns the stored value through nullToEmpty, while isValid reads the raw field.
        return StringUtils.nullToEmpty(author);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

}
