/*
 * Builds a serializable poll from an event's JSON. The questions are kept as the array's JSON
 * text, and their count is taken once, while parsing.
 */
package poll;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A poll of an event: its questions (kept as the JSON array the poll screen reads), whether the
 * user has answered it, whether it is open and whether results can be seen.
 */
public class Poll implements Serializable {

    private int id;
    private String title;
    private String description;
    private String status;
    /**
     * Questions are held as a String, so they serialize with the poll and the poll screen parses
     * them again when it needs them.
     */
    private String questions;
    /**
     * Set only by fromJson; setQuestions does not change it.
     */
    private int questionCount;
    private boolean answered;
    private boolean open;
    private boolean results;

    /** Reads id, title, description, status, questions[], answered, open and hasResults. */
    public static Poll fromJson(JSONObject json) {
        Poll poll = new Poll();
        poll.id = json.optInt("id");
        poll.title = json.optString("title");
        poll.description = json.optString("description");
        poll.status = json.optString("status");
        JSONArray questions = json.optJSONArray("questions");
        // A missing or non-array "questions" is stored as "[]" with a count of 0, so the stored
        // text always parses as an array.
        poll.questions = questions == null ? "[]" : questions.toString();
        poll.questionCount = questions == null ? 0 : questions.length();
        poll.answered = json.optBoolean("answered");
        poll.open = json.optBoolean("open");
        // Filled from the "hasResults" key; it has no setter, so only fromJson changes it.
        poll.results = json.optBoolean("hasResults");
        return poll;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean hasResults() {
        return results;
    }
}
