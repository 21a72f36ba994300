package com.seltelor.lazymediadeluxe.content;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.io.Serializable;

/**
 * Parsed source entry. Only path and title decide validity; url and extra are carried as given.
 */
public class SourceEntry implements Serializable {

    private String path;
    private String title;
    private String url;
    private String extra;

    /**
     * reset runs first, then every setter, so path is cut here just as it is in setPath.
     */
    public SourceEntry(String path, String title, String url, String extra) {
        reset();
        setPath(path);
        setTitle(title);
        setUrl(url);
        setExtra(extra);
    }

    protected void reset() {
        path = null;
        title = null;
        url = null;
    }


    /**
     * Checks the stored, already cut path, not the value passed in.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(title) &&
                !TextUtils.isEmpty(path));
    }

    public void setPath(String path) {
        // The cut happens on write, so getPath and isValid only ever see the shortened value.
        String tmp = StringUtils.cutAtAnyOf(path, "([/-");
        this.path = tmp;
    }

    public String getPath(){
        // Returns the stored value through nullToEmpty, while isValid reads the raw field.
        return StringUtils.nullToEmpty(path);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

}
