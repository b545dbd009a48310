/*
 * Requests one page of a group's members, with accepted sent as 1 or 0, and builds a Member for
 * each entry of "members". On success the listener gets the list; on failure it gets null after
 * the failure message. Either way it hears exactly once for each request.
 */
package core.pelviria.groups;

import android.content.Context;

import members.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of the group's members (action get_members; accepted 1 for accepted members only),
 * answered as {"members":[{"id","name","photo"}]}.
 */
public class MemberListTask extends GroupTask {

    private final GroupCardListener listener;

    public MemberListTask(Context context, GroupCardListener listener, int groupId, int page, boolean accepted) {
        super(context, "action=get_members&groupId=" + groupId + "&page=" + page + "&accepted=" + (accepted ? 1 : 0));
        this.listener = listener;
    }

    @Override
    protected void onSuccess(JSONObject json) throws JSONException {
        // If the "members" array is missing, this throws, and the base task turns that into a
        // failure, so the listener gets null rather than an empty list.
        JSONArray array = json.getJSONArray("members");
        ArrayList<Member> members = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject member = array.getJSONObject(i);
            // A missing name becomes an empty string, but a missing photo stays null.
            members.add(new Member(member.optLong("id"), member.optString("name"), member.optString("photo", null)));
        }
        listener.onMembersLoaded(members);
    }

    @Override
    protected void onFailure(JSONObject json) {
        super.onFailure(json);
        listener.onMembersLoaded(null);
    }
}
