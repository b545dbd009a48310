/*
 * Sends one form POST that removes a list of skills from a list of members in an academy.
 * onPreExecute fills the shared params map and runInBackground posts it as form data and returns
 * the response text, so they must run in that order. Unlike assigning, no interval or priority is
 * sent.
 */
package academy.skills;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import members.Member;

public class UnassignSkillsTask extends HttpHelper.JsonCallbackTask {

    private int academyId;
    private ArrayList items;
    private ArrayList members;
    /**
     * Written only in onPreExecute and read in runInBackground.
     */
    private HashMap params = new HashMap();

    public UnassignSkillsTask(int academyId, ArrayList items, ArrayList members, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.items = items;
        this.members = members;
    }

    @Override
    protected String runInBackground(Void... voids) {
        super.runInBackground(voids);
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postUnAssign&page=individual";

        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        params.put("academyId", String.valueOf(academyId));
        params.put("type", "unassign_skills");

        // Each list becomes an array of string ids under an array-style key. items must hold Skill
        // objects and members Member objects, or the cast throws. An empty list sends an empty
        // array.
        String[] itemIds = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Skill item = (Skill) items.get(i);
            itemIds[i] = String.valueOf(item.getId());
        }
        params.put("items[]", itemIds);

        String[] memberIds = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            Member item = (Member) members.get(i);
            memberIds[i] = String.valueOf(item.getId());
        }
        params.put("members[]", memberIds);
    }
}
