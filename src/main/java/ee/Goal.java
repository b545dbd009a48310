package ee;

import members.Member;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goal as its list row and its card show it: title, texts, author, type (e.g. "Organizational",
 * "Assigned by Supervisor"), image, meta line, progress in percent, task count and what the user
 * may do with it.
 */
public class Goal implements Serializable {

    private String title;
    private String description;
    private String note;
    private Member author;
    private String type;
    private String imageUrl;
    private String meta;
    private boolean metaIcon;
    private int progress;
    private boolean archived;
    private boolean completionHidden;
    private int taskCount;
    private boolean editable;
    private boolean deletable;

    /** Reads {title, description, note, author: {id, name, image}, type, image, meta, metaIcon, progress, archived, hideCompletion, tasks, canEdit, canDelete}. */
    public static Goal fromJson(JSONObject json) {
        Goal goal = new Goal();
        goal.title = json.optString("title");
        goal.description = json.optString("description");
        goal.note = json.optString("note");
        JSONObject author = json.optJSONObject("author");
        goal.author = author == null ? new Member(0, "", "") : new Member(author.optLong("id"), author.optString("name"), author.optString("image"));
        goal.type = json.optString("type");
        goal.imageUrl = json.optString("image");
        goal.meta = json.optString("meta");
        goal.metaIcon = json.optBoolean("metaIcon");
        goal.progress = json.optInt("progress");
        goal.archived = json.optBoolean("archived");
        goal.completionHidden = json.optBoolean("hideCompletion");
        goal.taskCount = json.optInt("tasks");
        goal.editable = json.optBoolean("canEdit");
        goal.deletable = json.optBoolean("canDelete");
        return goal;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public Member getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMeta() {
        return meta;
    }

    public boolean hasMetaIcon() {
        return metaIcon;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCompletionHidden() {
        return completionHidden;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isDeletable() {
        return deletable;
    }
}
