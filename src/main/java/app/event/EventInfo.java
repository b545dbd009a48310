/*
 * Builds an event record from a server JSON reply. The record holds the event's type, title,
 * picture, item list and a set of per-user permission flags, all read back through getters.
 * fromJson accepts two reply shapes. A reply with a "status" key fills only the id and name; any
 * other reply is read from its nested "event" object. A null input or any exception during parsing
 * yields null, so callers must handle null in both cases.
 */
package app.event;

import app.curriculum.IdTitle;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventInfo extends FileEntry {

    /**
     * Raw list that addItems appends to, so repeated calls accumulate entries rather than replace
     * them.
     */
    private ArrayList items = new ArrayList();
    //1-vc , 0-ilt
    private int eventType;
    private String picture;
    private String title;

    private boolean canRegisterUsers;
    private boolean canUnregisterUsers;
    private boolean canNotifyUsers;
    private boolean canInviteUsers;
    private boolean canSeeWaitingList;
    private boolean canMarkUsersAsAttended;
    private boolean isAccessible;

    public static EventInfo fromJson(JSONObject json) {
        if (json == null)
            return null;
        EventInfo c = new EventInfo();
        // Both reply shapes leave the entry disabled.
        c.setEnabled(false);
        try {
            // A "status" reply stores the status number as the id and the message as the name.
            // Every event field keeps its default: null strings, false flags, an empty item list
            // and type 0, which the field comment reads as ilt.
            if (json.has("status")) {
                c.setId(json.optInt("status"));
                c.setName(json.optString("message"));
            } else {
                // getJSONObject throws when "event" is missing, which lands in the catch and
                // returns null. A missing "list" makes optJSONArray return null, and toString on
                // it then throws too.
                JSONObject event = json.getJSONObject("event");
                c.addItems(IdTitle.parseList(event.optJSONArray("list").toString()));
                // Only "ilt_event", in any letter case, maps to 0. Every other string, including
                // the empty string optString gives for a missing key, maps to 1.
                c.setEventType((event.optString("type").equalsIgnoreCase("ilt_event") ? 0 : 1));
                c.setTitle(event.optString("title"));
                c.setPicture(event.optString("picture"));
                // optBoolean gives false for a missing key, so absent permissions read as not
                // granted.
                c.setCanRegisterUsers(event.optBoolean("canRegisterUsers"));
                c.setCanUnregisterUsers(event.optBoolean("canUnregisterUsers"));
                c.setCanNotifyUsers(event.optBoolean("canNotifyUsers"));
                c.setCanInviteUsers(event.optBoolean("canInviteUsers"));
                c.setCanSeeWaitingList(event.optBoolean("canSeeWaitingList"));
                c.setCanMarkUsersAsAttended(event.optBoolean("canMarkUsersAsAttended"));
                c.setAccessible(event.optBoolean("isAccessible"));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return c;
    }


    public void setCanRegisterUsers(boolean canRegisterUsers) {
        this.canRegisterUsers = canRegisterUsers;
    }

    public void setCanSeeWaitingList(boolean canSeeWaitingList) {
        this.canSeeWaitingList = canSeeWaitingList;
    }

    public void setCanUnregisterUsers(boolean canUnregisterUsers) {
        this.canUnregisterUsers = canUnregisterUsers;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEventType(int eventType) { this.eventType = eventType; }

    public void addItems(ArrayList items) {
        this.items.addAll(items);
    }

    public String getPicture () {
        return picture;
    }

    public String getTitle () {
        return title;
    }

    public int getEventType(){
        return eventType;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this entry's items.
     */
    public ArrayList getItems() {
        return this.items;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public boolean getCanInviteUsers() {
        return canInviteUsers;
    }

    public boolean getCanMarkUsersAsAttended() {
        return canMarkUsersAsAttended;
    }

    public boolean getCanNotifyUsers() {
        return canNotifyUsers;
    }

    public boolean getCanRegisterUsers() {
        return canRegisterUsers;
    }

    public boolean getCanSeeWaitingList() {
        return canSeeWaitingList;
    }

    public boolean getCanUnregisterUsers() {
        return canUnregisterUsers;
    }

    public void setAccessible(boolean accessible) {
        isAccessible = accessible;
    }

    public void setCanInviteUsers(boolean canInviteUsers) {
        this.canInviteUsers = canInviteUsers;
    }

    public void setCanMarkUsersAsAttended(boolean canMarkUsersAsAttended) {
        this.canMarkUsersAsAttended = canMarkUsersAsAttended;
    }

    public void setCanNotifyUsers(boolean canNotifyUsers) {
        this.canNotifyUsers = canNotifyUsers;
    }

}
