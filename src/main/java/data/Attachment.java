package data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A file attached to a session's form: id, name, date (server date-time), thumbnail and file
 * links, and whether the user may delete it.
 */
public class Attachment implements Serializable {

    private long id;
    private String name;
    private String date;
    private String thumbnailUrl;
    private String url;
    private boolean canDelete;

    public static Attachment fromJson(JSONObject json) {
        Attachment attachment = new Attachment();
        attachment.id = json.optLong("id");
        attachment.name = json.optString("name");
        attachment.date = json.optString("date");
        attachment.thumbnailUrl = json.optString("thumbnailUrl");
        attachment.url = json.optString("url");
        attachment.canDelete = json.optBoolean("canDelete");
        return attachment;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean canDelete() {
        return canDelete;
    }
}
