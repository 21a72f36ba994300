/*
 * Wraps an Article as a movie item tied to the ServerId it came from, and hands its fields to card
 * views. serialize and deserialize turn it into a comma-separated string and back. showServer is
 * not stored, so a restored item has it false.
 */
package com.seltelor.lazymediadeluxe.ui.tv.cards;

import java.io.Serializable;

import com.seltelor.lazymediadeluxe.model.ItemType;
import com.seltelor.lazymediadeluxe.content.Article;
import com.seltelor.lazymediadeluxe.util.StringUtils;
import com.seltelor.mediaservices.ServerIds.ServerId;

public class MovieItem extends ItemType implements Serializable {

    private Article media;
    ServerId source;
    private boolean showServer;

    public MovieItem(ServerId source, Article media) {
        this(source, media, false);
    }

    public MovieItem(ServerId source, Article media, boolean showServer) {
        super(ItemType.Kind.MOVIE);
        this.source = source;
        this.media = media;
        this.showServer = showServer;
    }

    public Article getMedia() {
        return media;
    }

    public ServerId getSource() {
        return source;
    }

    public String getId() {
        return media.getID();
    }

    public String getTitle() {
        return media.getTitle();
    }

    public String getDescription() {
        return media.getDescription();
    }

    /**
     * Joins getInfo() and getInfoShort() with a bullet separator, so "HD" and "Drama" give "HD •
     * Drama".
     */
    public String getInfoLine() {
        return StringUtils.joinNonEmpty(" \u2022 ", new String[]{media.getInfo(), media.getInfoShort()});
    }

    public String getSourceName() {
        return source.getDomain();
    }

    public String getThumbUrl() {
        return media.getThumbUrl();
    }

    public String getArticleUrl() {
        return media.getArticleUrl();
    }

    public boolean isShowServer() {
        return showServer;
    }

    /**
     * Decimal String.hashCode of the thumb URL, so items with equal thumb URLs share a key; "abc"
     * gives "96354".
     */
    public String getHashKey() {
        return String.valueOf(getThumbUrl().hashCode());
    }

    /**
     * Writes the source ordinal, then the article URL, title, description and thumb URL in Base64,
     * so commas inside them cannot split fields. Every field ends with a comma. Saved strings
     * depend on the order of the ServerId constants.
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(source.ordinal()).append(",");
        sb.append(StringUtils.encodeBase64(media.getArticleUrl())).append(",");
        sb.append(StringUtils.encodeBase64(media.getTitle())).append(",");
        sb.append(StringUtils.encodeBase64(media.getDescription())).append(",");
        sb.append(StringUtils.encodeBase64(media.getThumbUrl())).append(",");
        return sb.toString();
    }

    public static MovieItem deserialize(String data) {
        try {
            // The -1 limit keeps the empty piece after the trailing comma; pieces 0 to 4 follow
            // serialize's order.
            String[] fields = data.split(",", -1);
            return new MovieItem(
                    ServerId.fromIndex(Integer.parseInt(fields[0])),
                    new Article(
                            StringUtils.decodeBase64(fields[1]),
                            StringUtils.decodeBase64(fields[2]),
                            StringUtils.decodeBase64(fields[3]),
                            StringUtils.decodeBase64(fields[4])
                    )
            );
        } catch (Exception e) {
            // Too few pieces, a non-numeric source or null data ends here and returns null, which
            // callers must check for.
            e.printStackTrace();
            return null;
        }
    }

}
