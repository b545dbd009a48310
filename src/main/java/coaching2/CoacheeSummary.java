/*
 * Holds one coachee row from a coaching users response and builds such rows from JSON. fromJson
 * reads one object, including the completed-session count nested under
 * _embedded.sessionStatistics, and listFromJson applies it to each element of a JSON array string.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends FileEntry but fills only its own fields; the FileEntry id and name are not set by
 * fromJson.
 */
public class CoacheeSummary extends FileEntry {

    /**
     * The user id, apart from the id set through FileEntry's setId.
     */
    private long userId;
    private String photoUrl;

    private String firstName;
    private String middleName;
    private String lastName;
    private int completedSessions;


    /**
     * Returns null only for a null object or when a read throws; missing keys do not throw here,
     * they take the defaults 0 or the empty string instead.
     */
    public static CoacheeSummary fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        CoacheeSummary coacheeSummary = new CoacheeSummary();
        try {
            coacheeSummary.setUserId(jsonObject.optLong("id", 0));
            coacheeSummary.setPhotoUrl(jsonObject.optString("photoUrl", ""));
            coacheeSummary.setFirstName(jsonObject.optString("firstName", ""));
            coacheeSummary.setMiddleName(jsonObject.optString("middleName", ""));
            coacheeSummary.setLastName(jsonObject.optString("lastName", ""));

            // When _embedded or sessionStatistics is missing, completedSessions keeps the int
            // default 0, and a missing completedSessions key inside them also gives 0.
            JSONObject embedded = jsonObject.optJSONObject("_embedded");
            if (embedded != null) {
                JSONObject sessionStatistics = embedded.optJSONObject("sessionStatistics");
                if (sessionStatistics != null) {
                    coacheeSummary.setCompletedSessions(sessionStatistics.optInt("completedSessions"));
                }
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return coacheeSummary;
    }

    /**
     * Returns an empty list, never null, both for input that AppUtils.nullIfEmpty maps to null and
     * for text that fails to parse as an array.
     */
    public static ArrayList listFromJson(String jsonArray) {
        if (null == AppUtils.nullIfEmpty(jsonArray)) return new ArrayList();
        ArrayList coachees = new ArrayList();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, and the catch below then
                // drops every row already parsed, not just the bad one.
                coachees.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return coachees;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getUserId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public int getCompletedSessions() {
        return completedSessions;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setUserId(long id) {
        this.userId = id;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setCompletedSessions(int completedSessions) {
        this.completedSessions = completedSessions;
    }
}
