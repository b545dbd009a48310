/*
 * Uploads the answers for one vignette section to the save_progress action. The constructor
 * captures the ids, the section index, a raw map from question id to answer and the sec value.
 * runInBackground flattens that map into indexed form fields, posts them, and returns the response
 * string, or null after logging a failure.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SaveProgressTask extends HttpHelper.JsonCallbackTask {

    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=save_progress";
    private final long sectionIndex;
    private final long userId;
    private final long vid;
    private final long academyId;
    /**
     * A raw Map whose keys and values are both turned into text with String.valueOf, so any types
     * work; it must not be null, because it is iterated directly.
     */
    private final Map answers;
    private final long sec;

    public SaveProgressTask(long academyId, long userId, long vid, long sectionIndex, Map answers, long sec, HttpHelper.ResponseCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
    this.sectionIndex = sectionIndex;
        this.answers = answers;
        this.sec = sec;
    }

    @Override
    protected String runInBackground(Void... params) {
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("academyId", String.valueOf(academyId));
        requestParams.put("userId", String.valueOf(userId));
        requestParams.put("vid", String.valueOf(vid));
        requestParams.put("sectionIndex", String.valueOf(sectionIndex));
        requestParams.put("sec", String.valueOf(sec));
        // index counts entries, so a map such as {12=3, 15=1} becomes userAnswers[0][id]=12,
        // userAnswers[0][answer]=3, userAnswers[1][id]=15, userAnswers[1][answer]=1, in the map's
        // own iteration order; an empty map adds no userAnswers fields.
        int index = 0;
        for (Iterator iterator = answers.entrySet().iterator(); iterator.hasNext(); index++) {
            Map.Entry entry = (Map.Entry) iterator.next();
            requestParams.put("userAnswers[" + index + "][id]", String.valueOf(entry.getKey()));
            requestParams.put("userAnswers[" + index + "][answer]", String.valueOf(entry.getValue()));
        }
        String result = null;
        try {
            result = HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, requestParams, null, true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return result;
    }

    @Override
    protected String doInBackground(Void... params) {
        return runInBackground(params);
    }
}
