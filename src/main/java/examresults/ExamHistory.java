package examresults;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * An exam's history as ExamApi.getExamHistory delivers it. Parsed results are disabled, while
 * ExamApi's loading placeholder is enabled.
 */
public class ExamHistory extends FileEntry {

    public static ExamHistory parseHistory(JSONObject object) {
        ExamHistory history = new ExamHistory();
        history.setEnabled(false);
        return history;
    }
}
