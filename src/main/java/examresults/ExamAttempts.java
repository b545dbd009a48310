package examresults;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * An exam attempt as ExamApi.getExamAttempt delivers it. Parsed results are disabled, while
 * ExamApi's loading placeholder is enabled.
 */
public class ExamAttempts extends FileEntry {

    public static ExamAttempts parseAttempts(JSONObject object) {
        ExamAttempts attempts = new ExamAttempts();
        attempts.setEnabled(false);
        return attempts;
    }
}
