/*
 * Reads six mailbox permission flags from the "permissions" object of a JSON reply and exposes
 * them through getters; parse uses the setters to fill a fresh instance.
 */
package pelviria.autoresponse;

import org.json.JSONObject;

public class Permissions {
    private boolean inbox;
    private boolean sent;
    private boolean archived;
    private boolean trash;
    private boolean outOfOffice;
    private boolean newMessage;

    /**
     * All six keys are required. A missing key, or a value getBoolean cannot read, throws, and
     * parse then returns null instead of a partly filled object. The JSON keys use underscores, as
     * in out_of_office for outOfOffice.
     */
    public static Permissions parse(String text) {

        try {
            Permissions perms = new Permissions();
            JSONObject jObj = new JSONObject(text).getJSONObject("permissions");
            perms.setInbox(jObj.getBoolean("inbox"));
            perms.setSent(jObj.getBoolean("sent"));
            perms.setArchived(jObj.getBoolean("archived"));
            perms.setTrash(jObj.getBoolean("trash"));
            perms.setOutOfOffice(jObj.getBoolean("out_of_office"));
            perms.setNewMessage(jObj.getBoolean("new_message"));
            return perms;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getArchived() {
        return archived;
    }

    public boolean getInbox() {
        return inbox;
    }

    public boolean getNewMessage() {
        return newMessage;
    }

    public boolean getOutOfOffice() {
        return outOfOffice;
    }

    public boolean getSent() {
        return sent;
    }

    public boolean getTrash() {
        return trash;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public void setOutOfOffice(boolean outOfOffice) {
        this.outOfOffice = outOfOffice;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }
}
