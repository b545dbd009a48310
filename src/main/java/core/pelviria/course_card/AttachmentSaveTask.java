/*
 * Registers an already uploaded file with the server under a course, a curriculum or a direct
 * announcement, and reports the reply to an AnnouncementListener. The constructor picks one of
 * three builders by type. Each builder sends a single files[0] entry holding the key, name, size,
 * MIME type and files host. The builders differ only in the source label and the numeric type
 * code. An unrecognised type leaves an empty map, which is still posted. Arguments passed to
 * execute are ignored.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.DownloadManager;

import java.util.HashMap;

import shared.AnnouncementListener;

/**
 * AsyncTask for saving a file attachment.
 */
class AttachmentSaveTask extends AsyncTask<String, Void, Object> {

    private String url = AppUtils.baseUrl + "common/upload/savefiles.php";
    private HashMap params = new HashMap();
    private AnnouncementListener listener;

    /**
     * taskId is sent as sourceId, which ties the saved file to that announcement or task. size is
     * converted to text by each builder.
     */
    public AttachmentSaveTask(int taskId, String filename, String key, int size, String mime, String type, AnnouncementListener taskListener) {
        super();
        listener = taskListener;
        params = new HashMap();
        /**
         * There are three values allowed for type, categorized as follows.
         * courseAnnouncement - for course announcements.
         * tpAnnouncement - for announcements made on a curriculum.
         * announcement - for announcements made directly on the users that are selected.
         */
        if (type.equals("courseAnnouncement")) {
            params = buildCourseAttachmentParams(taskId, filename, key, size, mime);
        } else if (type.equals("tpAnnouncement")) {
            params = buildCurriculumAttachmentParams(taskId, filename, key, size, mime);
        } else if (type.equals("announcement")) {
            params = buildAnnouncementAttachmentParams(taskId, filename, key, size, mime);
        }
    }

    /**
     * Direct announcement variant: source academyNotificationAttachment with type code 34.
     */
    private HashMap buildAnnouncementAttachmentParams(int taskId,String filename, String key,int size, String mime) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(taskId));
        params.put("source", "academyNotificationAttachment");
        params.put("type", String.valueOf(34));
        params.put("files[0][key]", key);
        params.put("files[0][filename]", filename);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mime);
        // The container is read from DownloadManager when the task is constructed, so the host in
        // effect at that moment is the one sent.
        params.put("files[0][container]", DownloadManager.getFilesHost());
        return params;
    }

    /**
     * Course variant: source courseNotificationAttachment with type code 26. The file keys are the
     * same as in the other builders.
     */
    private HashMap buildCourseAttachmentParams(int taskId, String filename, String key,int size, String mime) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(taskId));
        params.put("source", "courseNotificationAttachment");
        params.put("type", String.valueOf(26));
        params.put("files[0][key]", key);
        params.put("files[0][filename]", filename);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mime);
        params.put("files[0][container]", DownloadManager.getFilesHost());
        return params;
    }

    /**
     * Curriculum variant: source curriculumNotificationAttachment with type code 32.
     */
    private HashMap buildCurriculumAttachmentParams(int taskId, String filename, String key,int size, String mime) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(taskId));
        params.put("source", "curriculumNotificationAttachment");
        params.put("type", String.valueOf(32));
        params.put("files[0][key]", key);
        params.put("files[0][filename]", filename);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mime);
        params.put("files[0][container]", DownloadManager.getFilesHost());
        return params;

    }

    /**
     * Posts the prepared map as a form body to the fixed save endpoint; the varargs are not read.
     */
    protected String postRequest(String... args) {
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return postRequest(uri);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }


    /**
     * Delivers the result of the save operation.
     * @param result The server response to the save operation.
     */
    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onAttachmentSaved(result);
        }
    }
}
