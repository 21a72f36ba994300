/*
 * Describes one playable or downloadable entry that sits inside a FolderItem. Every constructor
 * sends its values through assign, which sets every field at once. FolderItem.addFile keeps a file
 * only when hasSource is true, and buildGroup walks the parent folder's children to turn this file
 * and its siblings of the same kind into a VideoGroup for a player.
 */
package com.seltelor.lazymediadeluxe.model.media;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FileItem extends Node implements Serializable {

    private String name;
    private String author;
    private String genre;
    private String year;
    private String poster;
    private String linkDl;
    private String source; //Исходник
    private ContentTypes.MediaType kind;
    /**
     * The parent folder given to the constructor; buildGroup reads its children, so it must not be
     * null there.
     */
    private FolderItem folder;
    private String title;
    private String thumbnail;
    private Quality quality;

    public FileItem(FolderItem parent, ContentTypes.MediaType kind, String title, String source, String thumbnail) {
        super(ContentTypes.EntryType.file);
        assign(parent, kind, null, title, null, null, null, thumbnail, source, null, null);
    }

    public FileItem(FolderItem parent, ContentTypes.MediaType kind, String title, String source) {
        super(ContentTypes.EntryType.file);
        assign(parent, kind, null, title, null, null, null, null, source, null, null);
    }

    public FileItem(FolderItem parent, ContentTypes.MediaType kind) {
        super(ContentTypes.EntryType.file);
        assign(parent, kind, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Overwrites every field, including ones not passed by the calling constructor, and resets
     * quality to unknow; a later call wipes any title, author or quality set before.
     */
    public void assign(FolderItem parent, ContentTypes.MediaType kind, String name, String title,
                       String genre, String author, String year, String thumbnail, String source, String linkDl, String poster) {

        this.folder = parent;
        this.kind = kind;
        this.name = name;
        this.title = title;
        this.genre = genre;
        this.author = author;
        this.year = year;
        this.thumbnail = thumbnail;
        this.source = source;
        this.linkDl = linkDl;
        this.poster = poster;
        this.quality = Quality.unknow;
    }

    /**
     * True when either the source or the download link is non-empty; a file with neither is
     * dropped by FolderItem.addFile.
     */
    public boolean hasSource() {
        return !StringUtils.nullToEmpty(source).equals("") || !StringUtils.nullToEmpty(linkDl).equals("");
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Joins the non-empty genre, author and year in that order with " ,", so genre "Drama" and
     * year "1999" with no author give "Drama ,1999"; with all three empty it returns "".
     */
    public String joinDetails() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(genre)) sb.append(genre);
        if (!TextUtils.isEmpty(author)) {
            if (sb.length() > 0) sb.append(" ,");
            sb.append(author);
        }
        if (!TextUtils.isEmpty(year)) {
            if (sb.length() > 0) sb.append(" ,");
            sb.append(year);
        }
        return sb.toString();
    }

    public String getSource() {
        return this.source;
    }

    public ContentTypes.MediaType getKind() {
        return this.kind;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    public Quality getQuality() {
        return this.quality;
    }

    // Replaces the title with the given text followed by the source's file extension
    public void appendSuffix(String suffix) {
        // If getFileExtension returns "mkv" for the source, suffix "Episode 1" makes the title
        // "Episode 1.mkv"; with no extension the title is the suffix alone.
        StringBuilder sb = new StringBuilder(suffix);
        String ext = StringUtils.getFileExtension(source);
        if (!TextUtils.isEmpty(ext)) {
            sb.append(".");
            sb.append(ext);
        }
        this.title = sb.toString();
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Builds the playlist from the parent's children in their stored order, keeping only FileItems
     * whose kind matches this one. Each kept file becomes a video link from its title and source,
     * not its download link. selectedIndex counts only the kept files: with children [folder,
     * video A, audio B, video C], calling this on C gives links [A, C] and index 1. If this file
     * is not among the children, the index stays -1 and the group has no selected link.
     */
    public VideoGroup buildGroup(PlayerHeaders headers) {
        ArrayList<VideoLink> links = new ArrayList();
        int index = 0;
        int selectedIndex = -1;

        final ContentTypes.MediaType kind = this.getKind();
        for (int i = 0; i < this.folder.getChildCount(); ++i) {
            Node n = this.folder.getChild(i);
            if (n instanceof FileItem) {
                FileItem f = (FileItem) n;
                if (f.getKind() == kind) {
                    // Compared by identity, so an equal but separate FileItem is not selected.
                    if (f == this) {
                        selectedIndex = index;
                    }
                    links.add(new VideoLink(f.getTitle(), f.getSource(), null, ContentTypes.MediaType.video));
                    ++index;
                }
            }
        }

        return new VideoGroup(links, selectedIndex, headers);
    }

}
