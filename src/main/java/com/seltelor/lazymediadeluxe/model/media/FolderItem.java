/*
 * Folder node in a tree of FolderItem and FileItem entries. children keeps insertion order, and
 * addFolder links each child folder back through parent. A folder can carry an ItemTransformer and
 * a label for later steps, and an alias that getDisplayName prefers over name and path. collapse
 * picks which folder to show for a result: none, the single child folder, or this one.
 */
package com.seltelor.lazymediadeluxe.model.media;

import android.text.TextUtils;

import com.seltelor.lazymediadeluxe.content.ContentTypes;
import com.seltelor.lazymediadeluxe.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderItem extends Node implements Serializable {

    String name;
    String path;
    String alias;
    String label;
    /**
     * Zero unless one of the sortOrder constructors sets it.
     */
    long sortOrder;
    ArrayList<Node> children;
    FolderItem parent;
    ItemTransformer transformer;

    public FolderItem() {
        this(null, null, null, null);
    }

    public FolderItem(String name) {
        this(name, null, null, null);
    }

    public FolderItem(String name, String path) {
        this(name, path, null, null);
    }

    /**
     * Every other constructor delegates here, so children always starts as an empty list and the
     * parent and alias start as null.
     */
    public FolderItem(String name, String path, String label, ItemTransformer transformer) {
        super(ContentTypes.EntryType.folder);
        this.name = name;
        this.path = path;
        this.parent = null;
        this.transformer = transformer;
        this.label = label;
        this.children = new ArrayList<>();
        this.alias = null;
        this.sortOrder = 0;
    }

    public FolderItem(long sortOrder) {
        this(null, null, null, null);
        this.sortOrder = sortOrder;
    }

    public FolderItem(String name, String path, long sortOrder) {
        this(name, path, null, null);
        this.sortOrder = sortOrder;
    }

    public void clearChildren() {
        children.clear();
    }

    /**
     * Also sets the child's parent to this folder, unlike addFile and addAllFrom.
     */
    public void addFolder(FolderItem folder) {
        children.add(folder);
        folder.setParent(this);
    }

    /**
     * Null files and files without a source or download link are ignored without any error.
     */
    public void addFile(FileItem file) {
        if (file != null && file.hasSource()) children.add(file);
    }

    /**
     * Adds the same child objects, not copies, and leaves their parent as it was, so moved folders
     * still point to their old parent.
     */
    public void addAllFrom(FolderItem item) {
        if (item != null) {
            for (int i = 0; i < item.getChildCount(); ++i) {
                children.add(item.getChild(i));
            }
        }
    }

    public void setParent(FolderItem parent) {
        this.parent = parent;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTransformer(ItemTransformer transformer) {
        this.transformer = transformer;
    }

    public FolderItem getParent() {
        return this.parent;
    }

    public ArrayList<Node> getChildren() {
        return this.children;
    }

    public Node getChild(int i) {
        return this.children.get(i);
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Passed through nullToEmpty for callers that expect no null, while getDisplayName reads the
     * raw fields.
     */
    public String getName() {
        return StringUtils.nullToEmpty(this.name);
    }

    public String getPath() {
        return StringUtils.nullToEmpty(this.path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean hasChildren() {
        return this.children != null && this.children.size() > 0;
    }

    public ItemTransformer getTransformer() {
        return this.transformer;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDisplayName() {
        // Chooses the first non-empty of alias, name and path: alias null, name "" and path "/x"
        // give "/x"; the path is returned even when null.
        return !TextUtils.isEmpty(this.alias) ? this.alias : !TextUtils.isEmpty(this.name) ? this.name : this.path;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    // Returns null when empty, the only child when it is a single folder, otherwise this folder
    public FolderItem collapse() {
        // For a folder with one child that is a FileItem, this folder itself is returned.
        return getChildCount() == 0 ? null : getChildCount() == 1 && getChild(0) instanceof FolderItem ? (FolderItem) getChild(0) : this;
    }

    public long getSortOrder() {
        return sortOrder;
    }
}
