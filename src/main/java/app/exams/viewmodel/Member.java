/*
 * Builds Member objects, each a User with a followed-date timestamp and a progress value, from
 * JSON text. parseMemberList reads the "members" array and turns each element back into a string
 * for parseMember. parseMember copies each known key only when it is present, and reads role flags
 * from an optional "settings" object. Failures are absorbed rather than thrown: a bad member
 * becomes null in the list, and a bad list yields whatever was gathered before the error.
 */
package app.exams.viewmodel;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import users.User;

public class Member extends User {
    private static final long serialVersionUID = 1L;
    private long followedDateTimestamp;
    /**
     * Boxed, so that an absent "progress" key leaves null instead of reading as 0.
     */
    private Double progress;

    public long getFollowedDateTimestamp() {
        return followedDateTimestamp;
    }

    public Double getProgress() {
        return progress;
    }

    public void setFollowedDateTimestamp(long followedDateTimestamp) {
        this.followedDateTimestamp = followedDateTimestamp;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }


    private static Member parseMember(String jsMember) {
        Member member = new Member();
        // Returns null on null input and on any exception, without logging, so one malformed
        // member never stops the list parse.
        if (jsMember == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(jsMember);
            if (jsonObject.has("id") && jsonObject.optString("id") != null)
                member.setId(jsonObject.optLong("id"));
            if (jsonObject.has("hsuserid"))
                member.setHsUserId(jsonObject.optString("hsuserid"));
            if (jsonObject.has("hsuserids")) {
                JSONArray jsonArray = jsonObject.getJSONArray("hsuserids");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Appends to the list returned by getHsUserIds. getInt throws on a non-integer
                    // element, which makes the whole member null.
                    member.getHsUserIds().add(jsonArray.getInt(i));
                }
            }
            if (jsonObject.has("profile_url"))
                member.setProfileUrl(jsonObject.optString("profile_url"));
            if (jsonObject.has("photo"))
                member.setPhoto(jsonObject.optString("photo"));
            if (jsonObject.has("me"))
                member.setMe(jsonObject.optBoolean("me"));
            if (jsonObject.has("superadmin"))
                member.setSuperadmin(jsonObject.optBoolean("superadmin"));
            if (jsonObject.has("name"))
                member.setName(jsonObject.optString("name"));
            if (jsonObject.has("surname"))
                member.setSurname(jsonObject.optString("surname"));
            if (jsonObject.has("username"))
                member.setUsername(jsonObject.optString("username"));
            if (jsonObject.has("email"))
                member.setEmail(jsonObject.optString("email"));
            if (jsonObject.has("role"))
                member.setRole(jsonObject.optString("role"));

            if (jsonObject.has("settings")) {
                // optJSONObject gives null when "settings" is not an object; the has() call that
                // follows then throws, and the member becomes null.
                JSONObject settings = jsonObject.optJSONObject("settings");
                if (settings.has("admin"))
                    member.setAdmin(settings.optBoolean("admin"));
                if (settings.has("training_manager"))
                    member.setTrainingManager(settings.optBoolean("training_manager"));
                if (settings.has("content_manager"))
                    member.setContentManager(settings.optBoolean("content_manager"));
                if (settings.has("professional_instructor"))
                    member.setProfessionalInstructor(settings.optBoolean("professional_instructor"));
                if (settings.has("hourly_worker"))
                    member.setHourlyWorker(settings.optBoolean("hourly_worker"));
            }

            if (jsonObject.has("total_hours"))
                member.setTotalHours(DateUtils.parseOrDefault(jsonObject.optString("total_hours"), 0));
            if (jsonObject.has("total_courses"))
                member.setTotalCourses(jsonObject.optString("total_courses"));
            if (jsonObject.has("total_exams"))
                member.setTotalExams(jsonObject.optString("total_exams"));
            if (jsonObject.has("completion_rate"))
                member.setCompletionRate(jsonObject.optInt("completion_rate"));
            if (jsonObject.has("total_completions"))
                member.setTotalCompletions(jsonObject.optString("total_completions"));
            // Always set; a missing or non-numeric value gives 0.
            long timeStamp = jsonObject.optLong("followedDateTimestamp", 0);
            member.setFollowedDateTimestamp(timeStamp);
            if (jsonObject.has("progress")) {
                // optDouble yields NaN for a value that is not a number.
                member.setProgress(jsonObject.optDouble("progress"));
            }
            return member;
        } catch (Exception e) {
            return null;
        }
    }


    public static List parseMemberList(String jsMembers) {
        List list = new ArrayList<Member>();
        try {
            // The string is parsed twice, once to test for the key and again to read it. Without a
            // "members" key, the list comes back empty.
            if (new JSONObject(jsMembers).has("members")) {
                JSONArray jsonArray = new JSONObject(jsMembers).getJSONArray("members");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // A failed parse adds null, so callers must allow null entries. For example,
                    // {"members":[{"id":5},{"settings":3}]} gives a member with id 5 followed by
                    // null.
                    Member member = parseMember(jsonArray.getJSONObject(i).toString());
                    list.add(member);
                }
            }
        } catch (JSONException e) {
            // An element that is not an object throws here, and members parsed before it stay in
            // the returned list.
            AppUtils.logException(e);
        }
        return list;
    }
}
