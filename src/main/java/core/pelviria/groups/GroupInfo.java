/*
 * Holds one group as read from a JSON object. fromJson fills every field and puts a default in
 * place of any missing key, and the getters expose the values. The logo URL is the only field that
 * can change after parsing. Being Serializable lets the object be put into a Bundle or an Intent.
 */
package core.pelviria.groups;

import members.Member;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A group as its card shows it: id, name, logo, owner, member count, and the user's standing in it
 * (member, admin, moderator, pending, invited).
 */
public class GroupInfo implements Serializable {

    private int id;
    private String name;
    private String logoUrl;
    private Member owner;
    private int memberCount;
    private boolean member;
    private boolean admin;
    private boolean moderator;
    private boolean pending;
    private boolean invited;

    /** Reads id, name, logo, owner{id,name,photo}, members (the count), isMember, isAdmin, isModerator, isPending, isInvited. */
    public static GroupInfo fromJson(JSONObject json) {
        GroupInfo info = new GroupInfo();
        info.id = json.optInt("id");
        info.name = json.optString("name");
        // Because the fallback is null, a missing logo stays null instead of becoming an empty
        // string.
        info.logoUrl = json.optString("logo", null);
        JSONObject owner = json.optJSONObject("owner");
        // When there is no owner object, the owner is still a Member with id 0 and no name or
        // photo, so getOwner never returns null.
        info.owner = owner == null ? new Member(0, null, null)
                : new Member(owner.optLong("id"), owner.optString("name", null), owner.optString("photo", null));
        // "members" is read here as a count with optInt, not as a list, and it is 0 when the key
        // is missing.
        info.memberCount = json.optInt("members");
        // Each of these flags is false when its key is missing.
        info.member = json.optBoolean("isMember");
        info.admin = json.optBoolean("isAdmin");
        info.moderator = json.optBoolean("isModerator");
        info.pending = json.optBoolean("isPending");
        info.invited = json.optBoolean("isInvited");
        return info;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * This is the only setter, so the logo is the only part of the group that can change after
     * fromJson.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Member getOwner() {
        return owner;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isModerator() {
        return moderator;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isInvited() {
        return invited;
    }
}
