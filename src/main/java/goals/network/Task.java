/*
 * Holds one goal task read from a JSON object. Its due date, status, type and assignee can be
 * changed later through setters, while the id and name stay as they were read.
 */
package goals.network;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A task of a goal: its name, due date, status, type and who it is assigned to.
 */
public class Task implements Serializable {

    private long id;
    private String name;
    /**
     * Kept as the text the server sends; no date parsing is done here.
     */
    private String dueDate;
    private String status;
    private String type;
    private String assignedTo;

    /** Reads {id, name, dueDate, status, type, assignedTo}. */
    public static Task fromJson(JSONObject json) {
        Task task = new Task();
        // optLong and optString do not throw on a missing key: an absent id reads as 0 and an
        // absent text field reads as an empty string.
        task.id = json.optLong("id");
        task.name = json.optString("name");
        task.dueDate = json.optString("dueDate");
        task.status = json.optString("status");
        task.type = json.optString("type");
        task.assignedTo = json.optString("assignedTo");
        return task;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }
}
