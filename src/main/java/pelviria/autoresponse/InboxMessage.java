/*
 * Turns the inbox's JSON into messages. parse reads one object with org.json's opt getters, so a
 * missing key leaves 0 or an empty string, except avatar, which stays null. parseList maps each
 * element of the "data" array through parse, in order.
 */
package pelviria.autoresponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import sa.AttachmentItem;

/**
 * One inbox message. Times are Unix seconds; a read time of 0 means unread. The delete state is
 * -1 (cannot be removed), 0 (can be removed) or 1 (removed, can be recovered). A missing
 * can_reply stays null.
 */
public class InboxMessage {
    private int id;
    private long timestamp;
    private String subject;
    private String body;
    private long senderId;
    private String senderName;
    private String avatarUrl;
    private Boolean canReply;
    /**
     * Holds one AttachmentItem.parse result per element of "attachments", in array order; the list
     * is empty rather than null when there are none.
     */
    private ArrayList attachments;
    private int readState;
    private long readTimestamp;
    private int deleteState;

    public static InboxMessage parse(JSONObject json) {
        InboxMessage message = new InboxMessage();
        message.id = json.optInt("id");
        message.timestamp = json.optLong("created_time");
        message.subject = json.optString("subject");
        message.body = json.optString("body");
        message.senderId = json.optLong("sender_id");
        message.senderName = json.optString("sender_name");
        message.avatarUrl = json.optString("avatar", null);
        // The key is checked with has() first because optBoolean alone would turn a missing key
        // into false.
        message.canReply = json.has("can_reply") ? json.optBoolean("can_reply") : null;
        message.attachments = new ArrayList();
        JSONArray files = json.optJSONArray("attachments");
        // The null test in the loop condition ends the loop at once when "attachments" is missing
        // or not an array.
        for (int i = 0; files != null && i < files.length(); i++) {
            message.attachments.add(AttachmentItem.parse(files.optJSONObject(i)));
        }
        // "read" and "read_time" are kept as the server sends them, with 0 for a missing key.
        message.readState = json.optInt("read");
        message.readTimestamp = json.optLong("read_time");
        message.deleteState = json.optInt("deleted");
        return message;
    }

    /** The messages of the "data" array, or null when the answer has none. */
    public static ArrayList parseList(JSONObject json) {
        // A missing "data" array gives null, while an empty one gives an empty list, so callers
        // can tell the two apart.
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return null;
        }
        ArrayList messages = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
            messages.add(parse(data.optJSONObject(i)));
        }
        return messages;
    }

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Boolean getCanReply() {
        return canReply;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public int getReadState() {
        return readState;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    public int getDeleteState() {
        return deleteState;
    }
}
