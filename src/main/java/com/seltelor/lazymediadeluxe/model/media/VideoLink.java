/*
 * Plain data holder for one playable link; the fields are public, and subtitle is the third
 * constructor argument.
 */
package com.seltelor.lazymediadeluxe.model.media;

import com.seltelor.lazymediadeluxe.content.ContentTypes;

import java.io.Serializable;

public class VideoLink implements Serializable {

    public String title;
    public String url;
    public String subtitle;
    public ContentTypes.MediaType kind;

    public VideoLink(String title, String url, String subtitle, ContentTypes.MediaType kind) {
        this.title = title;
        this.url = url;
        this.kind = kind;
        this.subtitle = subtitle;
    }

}
