package core.pelviria.groups;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group card: the group's info, what the user may do in it (settings, absent until the server
 * sends them) and its loaded members.
 */
public class GroupModel implements Serializable {

    private GroupInfo info;
    private Settings settings;
    private ArrayList members = new ArrayList();
    private boolean changed;

    /** The card as mobile/groups.php?action=get_group_card answers: {"group":{...},"settings":{...}}. */
    public static GroupModel fromJson(JSONObject json) throws JSONException {
        GroupModel model = new GroupModel();
        model.info = GroupInfo.fromJson(json.getJSONObject("group"));
        JSONObject settings = json.optJSONObject("settings");
        if (settings != null) {
            model.settings = new Settings(settings.optBoolean("canPost"), settings.optBoolean("canInvite"), settings.optBoolean("canModerate"));
        }
        return model;
    }

    public GroupInfo getInfo() {
        return info;
    }

    public void setGroupInfo(GroupInfo info) {
        this.info = info;
    }

    public Settings getSettings() {
        return settings;
    }

    public ArrayList getMembers() {
        return members;
    }

    public void setMembers(ArrayList members) {
        this.members = members;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** What the user may do in the group: post, invite, moderate. */
    public static class Settings implements Serializable {

        private final boolean post;
        private final boolean invite;
        private final boolean moderate;

        Settings(boolean post, boolean invite, boolean moderate) {
            this.post = post;
            this.invite = invite;
            this.moderate = moderate;
        }

        public boolean canPost() {
            return post;
        }

        public boolean canInvite() {
            return invite;
        }

        public boolean canModerate() {
            return moderate;
        }
    }
}
