package core.schoox.coaching.coaching_card;

import data.FormItemResponse;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A question of a session's form: id, title, type (1 open ended, 2 close ended, 3 statement) and
 * the response given to it.
 */
public class Question implements Serializable {

    private long id;
    private String title;
    private int type;
    private FormItemResponse response;

    public static Question fromJson(JSONObject json) {
        Question question = new Question();
        question.id = json.optLong("id");
        question.title = json.optString("title");
        question.type = json.optInt("type");
        return question;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public FormItemResponse getResponse() {
        return response;
    }

    public void setResponse(FormItemResponse response) {
        this.response = response;
    }
}
