package core.pelviria.content_library.content_card;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * The reply to an added comment, as its status and message; also a row of the expiring items
 * list (ExpiringItemAdapter).
 */
public class CountItem extends FileEntry {

    public static CountItem parseJson(JSONObject data) {
        CountItem item = new CountItem();
        item.setId(data.optInt("status"));
        item.setName(data.optString("message", ""));
        return item;
    }

    //region ----------------- EXPIRING ITEMS ---------------------

    private String thumbnailUrl;
    private String date;
    private String iconUrl;
    private boolean deletable;

    /** An expiring item's title is its name. */
    public String getTitle() {
        return getName();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** The expiry date, as the server writes it ("yyyy-MM-dd"). */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The status icon's address. */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    //endregion
}
