package categories;

import java.io.Serializable;

/**
 * A library category. Serializable so lists of them travel in bundles. A parent id of -1 marks a
 * top-level category.
 */
public class Category implements Serializable {

    private int id;
    private String name;
    private int parentId = -1;
    private String key;
    private String parentKey;
    private int count;
    private boolean selectable = true;
    private int childCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /** The category's key: the server's, or "all_topics" and "without_topic" for the topic list's own entries. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** A subcategory carries its parent's key as well as its id. */
    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    /** How many items the category holds. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Categories can be picked as targets unless marked otherwise. */
    public boolean isSelectable() {
        return selectable;
    }

    /** How many subcategories the category has; a parent is listed apart from its leaves. */
    public int getChildCount() {
        return childCount;
    }
}
