/*
 * Wraps one page of an event list. fromJson stores the numeric status in the inherited id, the
 * message in the inherited name and the more flag in its own field, then hands the whole object to
 * SupplementalItem.parseList for the items. Missing status, message and more become 0, an empty
 * string and false. enabled is set to false first, and any exception is logged and yields null.
 */
package app.event;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import supplemental.SupplementalItem;

import org.json.JSONObject;

public class EventListResponse extends FileEntry {

    private ArrayList items;
    private boolean more;

    public EventListResponse() {
    }

    public static EventListResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            EventListResponse response = new EventListResponse();
            response.setEnabled(false);

            try {
                response.setId(jsonObject.optInt("status", 0));
                response.setName(jsonObject.optString("message", ""));
                response.setMore(jsonObject.optBoolean("more", false));
                response.setItems(SupplementalItem.parseList(jsonObject));
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
            return response;
        }
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
