/*
 * Turns one server page of sessions into TimeSlot objects, together with the paging and permission
 * flags the list needs. It extends FileEntry so the same type can also serve as the loading and
 * error markers that UserSessionsViewModel posts; fromJson clears enabled to mark a real page. Any
 * part missing from the answer leaves its default: an empty list, no more, "" for the link and no
 * right to add.
 */
package coaching;

import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of coaching sessions: _embedded.sessions, "more", the next page's link (_links.next.href,
 * relative to the base URL) and whether the user may add a session (_actions.create).
 */
public class UserSessionsResult extends FileEntry {

    private ArrayList sessions = new ArrayList();
    private boolean more;
    private String loadMoreUrl = "";
    private boolean canAddSession;
    /**
     * Set by the view model from the request's offset parameter; nothing here reads it back.
     */
    private int offset;

    public static UserSessionsResult fromJson(JSONObject json) {
        UserSessionsResult result = new UserSessionsResult();
        result.setEnabled(false);
        JSONObject embedded = json.optJSONObject("_embedded");
        JSONArray sessions = embedded == null ? null : embedded.optJSONArray("sessions");
        // A missing _embedded or sessions array leaves the list empty.
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            result.sessions.add(TimeSlot.fromJson(sessions.optJSONObject(i)));
        }
        result.more = json.optBoolean("more");
        JSONObject links = json.optJSONObject("_links");
        JSONObject next = links == null ? null : links.optJSONObject("next");
        if (next != null) result.loadMoreUrl = next.optString("href");
        JSONObject actions = json.optJSONObject("_actions");
        // Only the presence of the create key matters; its value is not read.
        result.canAddSession = actions != null && actions.has("create");
        return result;
    }

    public ArrayList getSessions() {
        return sessions;
    }

    public boolean hasMore() {
        return more;
    }

    public String getLoadMoreUrl() {
        return loadMoreUrl;
    }

    public boolean canAddSession() {
        return canAddSession;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
