/*
 * Builds a list of S_Mention objects from the "data" array of a JSON response, converting each
 * element through S_Mention.fromJson.
 */
package app.stream;

import core.pelviria.utils.AppUtils;
import core.pelviria.wall.S_Mention;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MentionList {
    private ArrayList mentions = new ArrayList();

    public static MentionList parse(JSONObject resp) {
        MentionList mentionList = new MentionList();
        try {
            ArrayList lst = new ArrayList();
            JSONArray dataArr = resp.getJSONArray("data");
            for (int i = 0; i < dataArr.length(); i++) {
                lst.add(S_Mention.fromJson(dataArr.getJSONObject(i)));
            }
            // The list is only set after the whole array has converted, so a failure partway
            // leaves the mentions empty instead of partial.
            mentionList.setMentions(lst);

        } catch (Exception e) {
            // Errors are logged and swallowed, so parse never returns null; on failure callers get
            // an empty list.
            AppUtils.logException(e);
        }
        return mentionList;
    }

    public ArrayList getMentions() {
        return mentions;
    }

    public void setMentions(ArrayList aMentions) {
        mentions = aMentions;
    }
}
