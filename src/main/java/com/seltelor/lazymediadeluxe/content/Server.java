/*
 * Describes one media server: whether it is enabled, its source id and code, icon and title
 * resource ids, content group, view mode, list config and the sections of selectable items.
 * Resource ids become text only through a Context in getTitle and getSubtitle. findItem searches
 * every section's options by id, and describe uses it to put the matching item's category title in
 * front of the server title.
 */
package com.seltelor.lazymediadeluxe.content;

import android.content.Context;

import com.seltelor.lazymediadeluxe.model.ViewMode;
import com.seltelor.mediaservices.ServerIds;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One server: enabled flag, title resources, list config and groups whose options are
 * looked up by id.
 */
public class Server implements Serializable {

    private boolean enabled;

    private ServerIds.ServerId sourceType;
    private String code;

    private int iconRes;

    //Идентификаторы заголовка и подзаголовка в ресурсах
    private int titleRes;
    private int subtitleRes;

    private ContentTypes.ContentGroup group;
    /**
     * Sections searched by findItem; left at package access, unlike the other fields.
     */
    Section[] groups;
    private ViewMode viewMode;
    private ListConfig config;

    public Server(boolean enabled,
                    ServerIds.ServerId sourceType,
                    String code,
                    int iconRes,
                    int titleRes,
                    int subtitleRes,
                    ContentTypes.ContentGroup group,
                    ViewMode viewMode,
                    ListConfig config,
                    Section[] groups)
    {
        init(enabled, sourceType, code, iconRes, titleRes, subtitleRes, group, viewMode, config, groups);
    }

    private void init(boolean enabled,
                      ServerIds.ServerId sourceType,
                      String code,
                      int iconRes,
                      int titleRes,
                      int subtitleRes,
                      ContentTypes.ContentGroup group,
                      ViewMode viewMode,
                      ListConfig config,
                      Section[] groups)
    {
        this.enabled = enabled;

        this.sourceType = sourceType;
        this.code = code;

        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.group = group;
        this.viewMode = viewMode;
        this.config = config;
        this.groups = groups;
    }

    public ServerIds.ServerId getSourceType() {
        return sourceType;
    }

    /**
     * Boxes the enum ordinal into an Integer, so the number follows the declaration order of
     * ServerIds.ServerId.
     */
    public Integer getSourceTypeOrdinal(){
        return sourceType.ordinal();
    }

    public String getTitle(Context context) {
        return context.getResources().getString(titleRes);
    }

    public String getSubtitle(Context context) {
        return context.getResources().getString(subtitleRes);
    }


    public int getIconRes() {
        return iconRes;
    }

    public ListConfig getConfig() {
        return config;
    }

    public Section[] getGroups() {
        return groups;
    }

    /**
     * Returns a fresh map on each call with the server code under key U, which Template.fill
     * substitutes for "[U]".
     */
    public HashMap<String, String> getParams() {
        HashMap<String, String> result = new HashMap<>();
        result.put("U", code);
        return result;
    }

    /**
     * Scans sections in array order and returns the first option whose id matches, so with
     * duplicate ids the earliest one wins. Returns null when nothing matches.
     */
    public SourceItem findItem(int id){
        for (Section subSection : groups){
            for (SourceItem sourceItem : subSection.getOptions())
                if (sourceItem.getId() == id) return sourceItem;
        }
        return null;
    }

    /**
     * Example: an item whose category title is "Films" on a server titled "Main" gives "FILMS •
     * Main". An unknown sourceId falls back to the server title alone.
     */
    public String describe(Context context, int sourceId) {
        SourceItem sourceItem  = findItem(sourceId);
        if (sourceItem != null){
            Category category = sourceItem.getType();
            return category.getTitle(context).toUpperCase() + " • " + getTitle(context);
        } else {
            return getTitle(context);
        }
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
