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
    private int count;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The number of items filed under this category. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
