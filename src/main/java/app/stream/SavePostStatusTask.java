/*
 * Background request that saves a status on a wall post. The values kept from the constructor are
 * turned into form fields and posted to the wall endpoint with the savePostStatus action. Which
 * ids are sent depends on whether the wall is the academy wall.
 */
package app.stream;

import java.util.HashMap;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

public class SavePostStatusTask extends HttpHelper.JsonCallbackTask {
    private long academyId;
    private String status;
    private int streamId;
    private int theId;
    private long userId;
    private String wall;

    public SavePostStatusTask(long aAcademyId, String aStatus, int aStreamId, int aTheId, long aUserId, String aWall, HttpHelper.ResponseCallback callback) {
        super(callback);
        academyId = aAcademyId;
        status = aStatus;
        streamId = aStreamId;
        theId = aTheId;
        userId = aUserId;
        wall = aWall;
    }

    @Override
    public String runInBackground(Void... params) {
        super.runInBackground(params);
        String url = AppUtils.baseUrl + "stream/wall.php?";
        HashMap<String, Object> hashMap = new HashMap<>();
        // wall must be non-null because equals is called on it. For example, with wall "academy"
        // and academyId 12, both AcadId and theId are "12". With any other wall, groupAcadId is
        // "12" and theId comes from the theId field.
        if (wall.equals("academy")) {
            hashMap.put("AcadId", String.valueOf(academyId));
            hashMap.put("theId", String.valueOf(academyId));
        } else {
            hashMap.put("groupAcadId", String.valueOf(academyId));
            hashMap.put("theId", String.valueOf(theId));
        }
        // A null status is sent as the text "null", because String.valueOf turns a null reference
        // into that string.
        hashMap.put("status", String.valueOf(status));
        hashMap.put("streamId", String.valueOf(streamId));
        hashMap.put("type", "savePostStatus");
        hashMap.put("user", String.valueOf(userId));
        hashMap.put("wall", String.valueOf(wall));
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, hashMap, null, true);
    }
}
