package examgrant;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * The answer to ExamApi.grantAttempts. Parsed results are disabled, while ExamApi's loading
 * placeholder is enabled.
 */
public class ExamGrant extends FileEntry {

    public static ExamGrant parseGrant(JSONObject object) {
        ExamGrant grant = new ExamGrant();
        grant.setEnabled(false);
        return grant;
    }
}
