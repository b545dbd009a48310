/*
 * Posts an announcement as a form request that is built once in the constructor, and reports the
 * server's reply string to an AnnouncementListener. The type argument picks one of three parameter
 * builders. They all send the message, interval, priority flag and the indexed members[] and
 * files[] entries, and differ in whether a task id or a days value is sent. An unrecognised type
 * leaves the map empty, so the post goes out with no parameters. Arguments passed to execute are
 * ignored; only the prepared map and the fixed URL are used.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;
import java.util.List;

import shared.AnnouncementListener;
import shared.UploadedFile;
import app.exams.viewmodel.Member;

/**
 * AsyncTask for posting an announcement.
 */
class AnnouncementPostTask extends AsyncTask<String, Void, Object> {

    /**
     * The fixed endpoint carries action and page in the query string, while everything else
     * travels in the form body.
     */
    private String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";
    private HashMap params = new HashMap();
    private AnnouncementListener listener;


    /**
     * The recipient list must hold Member objects and the attachment list must hold UploadedFile
     * objects, because the builders cast each element while iterating. days and priority are read
     * only for the plain announcement type.
     */
    public AnnouncementPostTask(long academyId, long taskId, String message, List recepients, List attachmentData,
                                String type, int days, boolean priority, AnnouncementListener taskListener) {
        super();
        listener = taskListener;
        if (type.equals("courseAnnouncement")) {
            params = buildCourseAnnouncementParams(academyId, taskId, message, recepients, attachmentData);
        } else if (type.equals("tpAnnouncement")) {
            params = buildTpAnnouncementParams(academyId, taskId, message, recepients, attachmentData);
        } else if (type.equals("announcement")) {
            params = buildAnnouncementParams(academyId, message, recepients, attachmentData, days, priority);
        }
    }

    /**
     * Builds parameters for an announcement aimed directly at selected members, with no task id.
     * priority is first put as "false"; only when the flag is set are days added and priority
     * overwritten with "true".
     */
    private HashMap buildAnnouncementParams(long academyId,String message, List recepients, List attachmentData, int days, boolean priority) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "announcement");
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", message);
        if (priority) {
            params.put("days", String.valueOf(days));
            params.put("priority", String.valueOf(priority));
        }
        // Add recipients to the parameters list.
        int i = 0;
        // Members are numbered from zero in list order, so two recipients yield members[0] and
        // members[1], each holding a member id.
        for (Member recepient : (List<Member>) recepients) {
            params.put("members[" + i + "]", Long.toString(recepient.getId()));
            i++;
        }
        // Add the uploaded attachments to the list of parameters.
        i = 0;
        // Each attachment adds four keys under the same index. The size is put as held on the
        // UploadedFile rather than passed through String.valueOf like the other numbers.
        for (UploadedFile data : (List<UploadedFile>) attachmentData) {
            params.put("files[" + i + "][filepath]", data.filePath);
            params.put("files[" + i + "][filename]", data.fileName);
            params.put("files[" + i + "][original]", data.originalName);
            params.put("files[" + i + "][size]", data.size);
            i++;
        }
        return params;
    }

    /**
     * Course variant: sends the task id as id and tags the type as courseAnnouncement. Neither
     * days nor the priority flag is applied here, so priority is always sent as false.
     */
    private HashMap buildCourseAnnouncementParams(long academyId, long taskId, String message, List recepients, List attachmentData) {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(taskId));
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "courseAnnouncement");
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", message);
        // Add recipients to the parameters list.
        int i = 0;
        for (Member recepient : (List<Member>) recepients) {
            params.put("members[" + i + "]", Long.toString(recepient.getId()));
            i++;
        }
        // Add the uploaded attachments to the list of parameters.
        i = 0;
        for (UploadedFile data : (List<UploadedFile>) attachmentData) {
            params.put("files[" + i + "][filepath]", data.filePath);
            params.put("files[" + i + "][filename]", data.fileName);
            params.put("files[" + i + "][original]", data.originalName);
            params.put("files[" + i + "][size]", data.size);
            i++;
        }
        return params;
    }

    /**
     * Curriculum variant, identical to the course builder except for the tpAnnouncement type tag.
     */
    private HashMap buildTpAnnouncementParams(long academyId, long taskId, String message, List recepients, List attachmentData) {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(taskId));
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "tpAnnouncement");
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", message);
        // Add recipients to the parameters list.
        int i = 0;
        for (Member recepient : (List<Member>) recepients) {
            params.put("members[" + i + "]", Long.toString(recepient.getId()));
            i++;
        }
        // Add the uploaded attachments to the list of parameters.
        i = 0;
        for (UploadedFile data : (List<UploadedFile>) attachmentData) {
            params.put("files[" + i + "][filepath]", data.filePath);
            params.put("files[" + i + "][filename]", data.fileName);
            params.put("files[" + i + "][original]", data.originalName);
            params.put("files[" + i + "][size]", data.size);
            i++;
        }
        return params;
    }

    /**
     * Logs the whole parameter map before posting, then sends it as a form body; the varargs are
     * not read.
     */
    protected String postRequest(String... args) {
        AppUtils.log(params.toString());
        return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, params, null, true);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected Object doInBackground(String... uri) {
        return postRequest(uri);
    }


    /**
     * Delivers the result (posting an announcement).
     *
     * @param result The server response to the posting.
     */
    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onAnnouncementPosted(result);
        }
    }
}
