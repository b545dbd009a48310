package training;

import java.io.Serializable;

/**
 * One task of a training: its id, the id of its parent, its name, whether it is completed, and
 * the file uploaded for it (path and url, empty when none).
 */
public class Task implements Serializable {

    private int id;
    private int parentId;
    private String name;
    private boolean completed;
    private String path;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
