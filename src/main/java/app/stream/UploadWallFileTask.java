/*
 * Background task that registers an already stored file or image with the server's upload
 * endpoint. The constructor keeps the file's key, name, size, mime type, owner and target group.
 * runInBackground picks the images or files endpoint and adds the image limits for images. It
 * chooses group or academy fields depending on whether a group id is positive, then posts
 * everything as the form fields of a single files[0] entry.
 */
package app.stream;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.DownloadManager;

import java.util.HashMap;

public class UploadWallFileTask extends HttpHelper.JsonCallbackTask {
    /**
     * Source tags sent with the upload. Images always use wallImagesSource, whether the target is
     * a group or not.
     */
    public static String wallImagesSource = "wallImages";
    public static String wallFilesSource = "wallFiles";
    public static String groupWallFilesSource = "groupWallFiles";
    private long groupId;
    private String fileName;
    private String fileKey;
    private long size;
    private String mimeType;
    private long userId;
    /**
     * Created once per task instance and filled during runInBackground.
     */
    private HashMap params = new HashMap();
    private boolean imageUpload;

    public UploadWallFileTask(boolean isImgUpload, long aGroupId, String aFileName, String aFileKey, long aSize, String aMimeType, long aUserId, HttpHelper.ResponseCallback callback) {
        super(callback);
        groupId = aGroupId;
        fileName = aFileName;
        fileKey = aFileKey;
        size = aSize;
        mimeType = aMimeType;
        userId = aUserId;
        imageUpload = isImgUpload;
    }

    @Override
    protected String runInBackground(Void... strings) {
        String url = AppUtils.baseUrl + "common/upload/savefiles.php?";
        // The academy id is read from the application on every run, but only the non-group branch
        // sends it.
        long academyId = Application_Pelviria.getInstance().getAcademy().getId();
        if (imageUpload) {
            // Images go to a separate endpoint with size constraints
            url = AppUtils.baseUrl + "common/upload/saveimages.php?";
            params.put("max_width", "1920");
            params.put("max_height", "1280");
            params.put("min_width", "120");
            params.put("min_height", "80");
            params.put("type", "25");
            params.put("multiple", "1");
            params.put("sourceId", "1");
            params.put("file", fileKey);
        }
        // A group id of 0 or below counts as the academy wall. For example, groupId 5 with a plain
        // file sends groupId "5" and source "groupWallFiles". groupId 0 sends the academy id with
        // source "wallFiles".
        if (groupId > 0) {
            params.put("groupId", String.valueOf(groupId));
            params.put("source", imageUpload ? wallImagesSource : groupWallFilesSource);
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("source", imageUpload ? wallImagesSource : wallFilesSource);
        }
        // Describes the file as the first entry of an indexed files array. The original path
        // repeats the file name.
        params.put("files[0][key]", fileKey);
        params.put("files[0][filename]", fileName);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][originalPath]", String.valueOf(fileName));
        params.put("files[0][source]", "local_file_system");
        params.put("files[0][status]", "Stored");
        // The container is taken from DownloadManager at run time, not stored by the constructor.
        params.put("files[0][container]", DownloadManager.getFilesHost());
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }
}
