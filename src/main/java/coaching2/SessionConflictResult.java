/*
 * Parses a conflict-check response into one flag telling whether the coachee already has sessions
 * in the checked range. The repository posts the parsed result, or null, to its observers.
 */
package coaching2;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

public class SessionConflictResult extends FileEntry {

    private boolean coacheeSessions;


    public static SessionConflictResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        SessionConflictResult sessionConflictResult = new SessionConflictResult();
        sessionConflictResult.setEnabled(false);
        try {
            // The conflicts key is required; without it the result is null, not a result with the
            // flag false.
            if (jsonObject.has("conflicts")) {
                // A conflicts value that is not an object throws and yields null; a missing
                // coacheeSessions inside it gives false.
                sessionConflictResult.setCoacheeSessions(jsonObject.getJSONObject("conflicts").optBoolean("coacheeSessions", false));
            } else {
                return null;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return sessionConflictResult;
    }

    public boolean getCoacheeSessions() {
        return coacheeSessions;
    }

    public void setCoacheeSessions(boolean coacheeSessions) {
        this.coacheeSessions = coacheeSessions;
    }
}
