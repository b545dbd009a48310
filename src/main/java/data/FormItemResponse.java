package data;

import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

/**
 * An answer given in a session's form: its item, its question and the answer text; a response
 * may carry the answer as a nested object of its own ("answer").
 */
public class FormItemResponse extends FileEntry {

    private long itemId;
    private long questionId;
    private String text;
    private FormItemResponse answer;

    public static FormItemResponse fromJson(JSONObject json) {
        FormItemResponse response = new FormItemResponse();
        response.setEnabled(false);
        response.itemId = json.optLong("itemId");
        response.questionId = json.optLong("questionId");
        response.text = json.optString("text");
        if (json.optJSONObject("answer") != null) {
            response.answer = fromJson(json.optJSONObject("answer"));
        }
        return response;
    }

    public long getItemId() {
        return itemId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public FormItemResponse getAnswer() {
        return answer;
    }
}
