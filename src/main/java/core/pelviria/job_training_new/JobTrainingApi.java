/*
 * Groups the job-training server calls as static nested task classes, each a one-shot background
 * request. Most extend AsyncTask: the constructor stores ids and values, form-based tasks copy
 * them into a params map in onPreExecute on the UI thread, and doInBackground posts to an action
 * on the ojt actions endpoint under AppUtils.baseUrl through HttpHelper.INSTANCE. onPostExecute
 * hands the reply to handleResponse, which parses it and calls the listener's onSuccess or
 * onFailure; cancellation reaches the listener as onCancel instead. Three static helpers pull a
 * status code, a timestamp or a completion time out of raw replies for tasks without their own
 * result type. Two tasks instead extend HttpHelper.JsonCallbackTask and report through the
 * ResponseCallback they are built with.
 */
package core.pelviria.job_training_new;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.HttpHelper;

import ojt.DeleteResult;
import ojt.DocumentResult;
import ojt.JobTrainingUsersResult;
import ojt.PastAssignmentsResult;
import ojt.StatusResult;
import ojt.SupportDocument;
import ojt.TaskResult;
import ojt.TimeSpentResult;
import ojt.UserTasksResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is abstract and every member is static, so tasks are created directly, e.g. new
 * JobTrainingApi.SetScoreTask(...), and none of them shares state with another.
 */
public abstract class JobTrainingApi {

    /**
     * Untyped listener used by most tasks: the runtime type of result depends on the task
     * (DocumentResult, DeleteResult, a status String, StatusResult, TaskResult, SupportDocument
     * and others), so callers cast it according to the task they started.
     */
    public interface TaskCallback {
        /**
         * Called on the UI thread from onPostExecute when the reply was non-null and handling did
         * not throw; a refusal from the server can still arrive here, e.g. as a DocumentResult
         * that only carries a message.
         */
        void onSuccess(final AsyncTask task, final Object result);

        /**
         * Every task in this class passes null as result, so implementations get no error detail;
         * it also fires when the listener's own onSuccess throws, because handleResponse catches
         * that exception too.
         */
        void onFailure(final AsyncTask task, final Object result);

        /**
         * Invoked from onCancelled, before the AsyncTask base method, so a cancelled task reports
         * neither success nor failure through onPostExecute.
         */
        void onCancel(final AsyncTask task);
    }

    /**
     * Typed variant of TaskCallback; in this class only GetPastHomeAssignmentsTask uses it, and it
     * stores the listener as a raw type, so T is not checked at compile time.
     */
    public interface ResultCallback<T> {
        void onSuccess(final AsyncTask task, final T result);
        void onFailure(final AsyncTask task, final Object result);
        void onCancel(final AsyncTask task);
    }

    // Reads "data.timestamp" from a response, 0 when missing or unparsable
    private static long readTimestamp(final String json) {
        // Starts at 0 and is overwritten only when data is a JSON object holding a timestamp key;
        // e.g. {"data":{"timestamp":1500}} yields 1500, while {"data":"x"} or a malformed body
        // yields 0, so 0 cannot be told apart from a missing value.
        long timestamp = 0;
        if (json == null) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                if (jsonObject.optJSONObject("data") != null) {
                    JSONObject jObj = jsonObject.optJSONObject("data");
                    if (jObj.has("timestamp")) {
                        timestamp = jObj.optLong("timestamp");
                    }
                }
            }
        } catch (Exception e) {
            // The value read so far is still 0 here, because the assignment is the last statement
            // inside the try.
            return timestamp;
        }
        return timestamp;
    }

    // Reads the completion time from "data.task.completed", 0 when missing or unparsable
    private static long readCompletedTime(final String json) {
        // Walks data, then data.task, then data.task.completed, requiring each level to be a JSON
        // object; any missing or non-object level leaves the result at 0.
        long completionTime = 0L;
        if (json == null) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
                if (jsonObject.optJSONObject("data") != null) {
                    JSONObject jObj = jsonObject.optJSONObject("data");
                    if (jObj.has("task")) {
                        if (jObj.optJSONObject("task") != null) {
                            JSONObject task = jObj.optJSONObject("task");
                            if (task.has("completed")) {
                                if (task.optJSONObject("completed") != null) {
                                    JSONObject completed = task.optJSONObject("completed");
                                    // The completed object is serialized again so
                                    // TimeSpentResult.fromJson can parse it; the returned time is
                                    // whatever that parser derives, and anything it throws is
                                    // caught below with the result still 0.
                                    TimeSpentResult timeSpentResult = TimeSpentResult.fromJson(completed.toString());
                                    completionTime = timeSpentResult.getCompletionTime();
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            return completionTime;
        }
        return completionTime;
    }

    /**
     * Distinguishes three outcomes: null for a null or unparsable body, an empty string when there
     * is no status key, and otherwise the status as a decimal string. optInt coerces, so
     * {"status":1} gives "1" while {"status":"ok"} gives "0". Tasks that pass this straight to
     * onSuccess can therefore hand the listener null, "" or a number string.
     */
    public static String getStatus(final String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("status")) {
                return String.valueOf(jsonObject.optInt("status"));
            }
            return "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers a file as a support document by posting a JSON body built from the SupportDocument
     * and jtType; the constructor is package-private, so only code in this package creates it.
     */
    public static class CreateSupportDocumentTask extends AsyncTask {

        private final TaskCallback listener;
        /**
         * Read only in buildParams on the worker thread; this task does not modify it, unlike the
         * save tasks below that set a timestamp on theirs.
         */
        private SupportDocument document;
        /**
         * Passed in next to the document rather than read from it, and sent as jtType like in most
         * tasks of this class.
         */
        private int jtType;

        CreateSupportDocumentTask(final SupportDocument document, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.document = document;
            this.jtType = jtType;
        }

        /**
         * Builds the JSON body from the document's getters; a JSONException is logged and the
         * partly filled object is still returned and sent, so an error here does not stop the
         * request.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("acadId", document.getAcadId());
                params.put("filename", document.getFilename());
                params.put("jid", document.getJid());
                params.put("original", document.getOriginal());
                params.put("size", document.getSize());
                params.put("tid", document.getTid());
                params.put("userId", document.getUserId());
                params.put("jtType", jtType);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=createSupportDocument&page=jobTrainings";
            // TYPE_JSON with a null form map sends the serialized JSON object as the body; both
            // query parameters of the URL are fixed.
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        }

        protected void handleResponse(final String json) {
            // handleResponse runs on the UI thread because onPostExecute calls it; the super call
            // only reaches the AsyncTask base method before the listener is notified.
            super.onPostExecute(json);
            try {
                if (json != null) {
                    final JSONObject object = new JSONObject(json);
                    // getJSONObject throws when data is missing or not an object, which lands in
                    // the catch and reports onFailure with null.
                    final JSONObject data = object.getJSONObject("data");
                    DocumentResult result = new DocumentResult();
                    // Only a data.status that is present and false, together with a non-empty
                    // top-level message, produces a message-only result; e.g.
                    // {"data":{"status":false},"message":"File too big"} gives a DocumentResult
                    // whose message is File too big, still delivered through onSuccess.
                    if (data.has("status") && !data.optBoolean("status")
                            && object.has("message") && !object.optString("message").isEmpty()) {
                        result.setMessage(object.optString("message"));
                    } else {
                        // Reached when status is absent, true, or false without a message;
                        // data.supportDocument must then be an object, otherwise the exception
                        // routes to onFailure.
                        result = DocumentResult.fromJson(data.getJSONObject("supportDocument"));
                    }

                    // If the listener's onSuccess throws, the catch below also calls onFailure, so
                    // one reply can reach a listener as both calls.
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        /**
         * doRequest ignores the arguments given to execute and reads only the fields and the params
         * map.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the worker thread; its String return value is what onPostExecute later
            // receives and casts back.
            return doRequest();
        }

        /**
         * Runs on the UI thread after cancel(), in place of onPostExecute, so the listener gets
         * onCancel and no success or failure call.
         */
        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast matches the String that doRequest returns; changing doRequest's return type
            // means changing this cast as well.
            handleResponse((String) o);
        }

        /**
         * Nothing is prepared here because doRequest builds the body from fields; the form-based
         * tasks below fill their params map at this point instead.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Same flow and reply handling as CreateSupportDocumentTask, posting to the
     * updateSupportDocument action with the target named by supportDocumentId in the JSON body.
     */
    public static class UpdateSupportDocumentTask extends AsyncTask {

        private final TaskCallback listener;
        private SupportDocument document;
        /**
         * Kept apart from the SupportDocument and sent as supportDocumentId next to the document's
         * own fields.
         */
        private long supportDocumentId;
        private int jtType;

        UpdateSupportDocumentTask(final SupportDocument document, final long supportDocumentId, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.document = document;
            this.supportDocumentId = supportDocumentId;
            this.jtType = jtType;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("acadId", document.getAcadId());
                params.put("filename", document.getFilename());
                params.put("jid", document.getJid());
                params.put("jtType", jtType);
                params.put("original", document.getOriginal());
                params.put("size", document.getSize());
                params.put("tid", document.getTid());
                params.put("userId", document.getUserId());
                params.put("supportDocumentId", supportDocumentId);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=updateSupportDocument&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        }

        protected void handleResponse(final String json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    final JSONObject object = new JSONObject(json);
                    JSONObject data = object.getJSONObject("data");
                    DocumentResult result = new DocumentResult();
                    // Same rule as the create task: a message-only DocumentResult when data.status
                    // is false and a message exists, otherwise the returned supportDocument
                    // object.
                    if (data.has("status") && !data.optBoolean("status")
                            && object.has("message") && !object.optString("message").isEmpty()) {
                        result.setMessage(object.optString("message"));
                    } else {
                        result = DocumentResult.fromJson(data.getJSONObject("supportDocument"));
                    }

                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            // The listener is told before the base method runs, in the same order as every other
            // AsyncTask in this class.
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Deletes a support document with a form post whose fields are filled in onPreExecute, and
     * turns the reply into a DeleteResult built with the caller's rowId.
     */
    public static class DeleteSupportDocumentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private long supportDocumentId;
        /**
         * Not put into the form; it only goes to DeleteResult.fromJson together with the reply.
         */
        private int rowId;
        private int jtType;
        /**
         * Raw HashMap filled on the UI thread in onPreExecute and read on the worker thread in
         * doRequest; the task must be started with execute, because calling doRequest directly
         * would post an empty map.
         */
        private HashMap params = new HashMap();

        /**
         * jid and tid arrive as int and are widened into long fields; the order is acadId, jid,
         * userId, tid, while DeleteHomeAssignmentTask takes userId before jid, so swapped
         * arguments compile without complaint.
         */
        public DeleteSupportDocumentTask(final long acadId,
                                         final int jid,
                                         final long userId,
                                         final int tid,
                                         final int rowId,
                                         final long supportDocumentId,
                                         final int jtType,
                                         final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.supportDocumentId = supportDocumentId;
            this.userId = userId;
            this.rowId = rowId;
            this.jtType = jtType;

        }

        protected DeleteResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteSupportDocument&page=jobTrainings";
            // Parsing happens here on the worker thread, so onPostExecute receives a DeleteResult
            // or null; what fromJson returns for a null or failed reply decides which listener
            // method fires.
            return DeleteResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), rowId);
        }

        protected void handleResponse(final DeleteResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Success here only means fromJson returned an object; this method inspects
                    // nothing inside it.
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((DeleteResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each value goes through String.valueOf so the form map holds strings only, e.g.
            // acadId 12 becomes "12".
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("supportDocumentId", String.valueOf(supportDocumentId));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Loads a user's past home assignments through the dashboard page instead of jobTrainings,
     * posting a JSON body and parsing the reply into a PastAssignmentsResult on the worker thread.
     */
    public static class GetPastHomeAssignmentsTask extends AsyncTask {

        /**
         * Raw ResultCallback, so onSuccess is called without a type check; the listener should be
         * a ResultCallback of PastAssignmentsResult or cast the result itself.
         */
        private final ResultCallback listener;
        private int acadId;
        private int jid;
        private long userId;
        private int jtType;

        /**
         * Unlike most tasks here, the listener is the first constructor argument.
         */
        public GetPastHomeAssignmentsTask(final ResultCallback listener,
                                          final int acadId,
                                          final int jid,
                                          final long userId,
                                          final int jtType) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.userId = userId;
            this.jtType = jtType;
        }

        /**
         * Numbers go into the JSON as numbers, not as strings like in the form tasks, e.g.
         * {"acadId":5,"jid":7,"userId":9,"jtType":1}.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("acadId", acadId);
                params.put("jid", jid);
                params.put("userId", userId);
                params.put("jtType", jtType);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        protected PastAssignmentsResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getUserPastHomeAssignments&page=dashboard";
            return PastAssignmentsResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true));
        }

        protected void handleResponse(final PastAssignmentsResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // A null from PastAssignmentsResult.fromJson ends in onFailure with null;
                    // there is no partial result.
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((PastAssignmentsResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Saves a home assignment file with a form post and, on any non-null reply, hands the same
     * SupportDocument back to the listener after stamping it with the completion time read from
     * the reply.
     */
    public static class SaveHomeAssignmentTask extends AsyncTask {

        private final TaskCallback listener;
        /**
         * Changed in handleResponse through setTimestamp, so the object the caller passed in is
         * the one that changes and then arrives in onSuccess.
         */
        private SupportDocument assignment;
        private int jtType;
        private HashMap params = new HashMap();

        public SaveHomeAssignmentTask(final SupportDocument assignment, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.jtType = jtType;
            this.assignment = assignment;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveHomeAssignment&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    // Any non-null body counts as success; when data.task.completed is absent,
                    // readCompletedTime gives 0 and that becomes the timestamp.
                    assignment.setTimestamp(readCompletedTime(json));
                    listener.onSuccess(this, assignment);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // filename and original are put as they are rather than through String.valueOf, so a
            // null from the assignment stays null in the map.
            params.put("acadId", String.valueOf(assignment.getAcadId()));
            params.put("jid", String.valueOf(assignment.getJid()));
            params.put("userId", String.valueOf(assignment.getUserId()));
            params.put("tid", String.valueOf(assignment.getTid()));
            params.put("filename", assignment.getFilename());
            params.put("original", assignment.getOriginal());
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Deletes a home assignment by form post and parses the reply into a DeleteResult built with
     * homeAssignmentId.
     */
    public static class DeleteHomeAssignmentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        /**
         * Handed to DeleteResult.fromJson with the reply; the form fields are acadId, jid, userId,
         * tid and jtType.
         */
        private int homeAssignmentId;
        private int jtType;
        private HashMap params = new HashMap();

        /**
         * Parameter order is acadId, userId, jid, tid, which differs from the other delete tasks
         * that take jid before userId.
         */
        public DeleteHomeAssignmentTask(final long acadId,
                                        final long userId,
                                        final int jid,
                                        final int tid,
                                        final int homeAssignmentId,
                                        final int jtType,
                                        final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.homeAssignmentId = homeAssignmentId;
            this.userId = userId;
            this.jtType = jtType;
        }

        protected DeleteResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteHomeAssignment&page=jobTrainings";
            // The reply is parsed on the worker thread, so handleResponse only checks whether a
            // DeleteResult came back.
            return DeleteResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), homeAssignmentId);
        }

        protected void handleResponse(final DeleteResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((DeleteResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Same shape as the other delete tasks: a form post of acadId, jid, userId, tid and jtType to
     * the deleteEvaluationDocument action, with rowId passed only to DeleteResult.fromJson.
     */
    public static class DeleteEvaluationDocumentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private int rowId;
        private int jtType;
        private HashMap params = new HashMap();

        public DeleteEvaluationDocumentTask(final long acadId,
                                            final int jid,
                                            final long userId,
                                            final int tid,
                                            final int rowId,
                                            final int jtType,
                                            final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.rowId = rowId;
            this.userId = userId;
            this.jtType = jtType;

        }

        protected DeleteResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteEvaluationDocument&page=jobTrainings";
            return DeleteResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), rowId);
        }

        protected void handleResponse(final DeleteResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((DeleteResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Posts the metadata of one file (key, name, size, MIME type) to the shared upload endpoint as
     * files[0] form entries and builds a SupportDocument from the reply, the same type the create,
     * update and save tasks read their fields from.
     */
    public static class UploadFilesTask extends AsyncTask {

        private final TaskCallback listener;
        /**
         * Resolved when the task is constructed, so a later change to AppUtils.baseUrl does not
         * affect a task that already exists.
         */
        private String uploadUrl = AppUtils.baseUrl + "common/upload/savefiles.php";
        private long acadId;
        private int jid;
        private long userId;
        private int tid;
        /**
         * Public and read in onPreExecute, so it can still be changed after construction as long
         * as that happens before execute.
         */
        public String source;
        private String fileName;
        private String fileKey;
        /**
         * An int, so any size above Integer.MAX_VALUE cannot be passed in.
         */
        private int fileSize;
        private String mimeType;
        private String originalName;
        private HashMap params = new HashMap();

        public UploadFilesTask(final long acadId,
                               final int jid,
                               final long userId,
                               final int tid,
                               final String fileName,
                               final String fileKey,
                               final int fileSize,
                               final String mimeType,
                               final String originalName,
                               final String source,
                               final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.fileName = fileName;
            this.fileKey = fileKey;
            this.fileSize = fileSize;
            this.mimeType = mimeType;
            this.userId = userId;
            this.originalName = originalName;
            this.source = source;
        }

        protected SupportDocument doRequest(String... params) {
            String url = uploadUrl;
            // acadId, userId, originalName, jid and tid are not in the form; they are passed to
            // SupportDocument.fromJson together with the reply.
            return SupportDocument.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), originalName, acadId, userId, jid, tid);
        }

        protected void handleResponse(final SupportDocument result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((SupportDocument) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // tid is sent as sourceId and jid as sourceId2; the bracketed keys describe a single
            // file at index 0, so one task uploads exactly one file entry.
            params.put("sourceId", String.valueOf(tid));
            params.put("sourceId2", String.valueOf(jid));
            params.put("source", source);
            params.put("files[0][key]", fileKey);
            params.put("files[0][filename]", fileName);
            params.put("files[0][size]", String.valueOf(fileSize));
            params.put("files[0][mimetype]", mimeType);
            // originalPath repeats fileName, not originalName; originalName is used only when
            // parsing the reply.
            params.put("files[0][originalPath]", String.valueOf(fileName));
            params.put("files[0][source]", "local_file_system");
            params.put("files[0][status]", "Stored");
            // The container host is read from DownloadManager each time onPreExecute runs, on the
            // UI thread.
            params.put("files[0][container]", DownloadManager.getFilesHost());
        }
    }

    /**
     * Saves an evaluation document by form post and hands back the given SupportDocument stamped
     * with data.timestamp from the reply; the constructor is package-private.
     */
    public static class SaveEvaluationDocumentTask extends AsyncTask {

        private final TaskCallback listener;
        private SupportDocument document;
        private int jtType;
        private HashMap params = new HashMap();

        SaveEvaluationDocumentTask(final SupportDocument document, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.document = document;
            this.jtType = jtType;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveEvaluationDocument&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    // Uses readTimestamp, so the value comes from data.timestamp rather than the
                    // data.task.completed path the home-assignment save reads; a reply without it
                    // sets 0.
                    document.setTimestamp(readTimestamp(json));
                    listener.onSuccess(this, document);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(document.getAcadId()));
            params.put("jid", String.valueOf(document.getJid()));
            params.put("userId", String.valueOf(document.getUserId()));
            params.put("tid", String.valueOf(document.getTid()));
            params.put("filename", document.getFilename());
            params.put("original", document.getOriginal());
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Saves a revised home assignment; the form fields and reply handling match
     * SaveEvaluationDocumentTask apart from the action name.
     */
    public static class SaveRevisedHomeAssignmentTask extends AsyncTask {

        private final TaskCallback listener;
        private SupportDocument assignment;
        private int jtType;
        private HashMap params = new HashMap();

        SaveRevisedHomeAssignmentTask(final SupportDocument assignment, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.jtType = jtType;
            this.assignment = assignment;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveRevisedHomeAssignment&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    // Same data.timestamp rule as the evaluation save, unlike
                    // SaveHomeAssignmentTask, so swapping the helper changes which reply field
                    // feeds the timestamp.
                    assignment.setTimestamp(readTimestamp(json));
                    listener.onSuccess(this, assignment);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(assignment.getAcadId()));
            params.put("jid", String.valueOf(assignment.getJid()));
            params.put("userId", String.valueOf(assignment.getUserId()));
            params.put("tid", String.valueOf(assignment.getTid()));
            params.put("filename", assignment.getFilename());
            params.put("original", assignment.getOriginal());
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Deletes a revised home assignment with the same form fields as the other delete tasks; rowId
     * goes only to DeleteResult.fromJson.
     */
    public static class DeleteRevisedHomeAssignmentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private int rowId;
        private int jtType;
        private HashMap params = new HashMap();

        /**
         * Order is acadId, jid, userId, tid, rowId, jtType, matching DeleteEvaluationDocumentTask.
         */
        public DeleteRevisedHomeAssignmentTask(final long acadId,
                                               final int jid,
                                               final long userId,
                                               final int tid,
                                               final int rowId,
                                               final int jtType,
                                               final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.rowId = rowId;
            this.userId = userId;
            this.jtType = jtType;

        }

        protected DeleteResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=deleteRevisedHomeAssignment&page=jobTrainings";
            return DeleteResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), rowId);
        }

        protected void handleResponse(final DeleteResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((DeleteResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Saves free text for a task by form post and reports the reply's status wrapped in a
     * StatusResult.
     */
    public static class SaveFreeTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private String text;
        private int jtType;
        private HashMap params = new HashMap();

        /**
         * Takes tid and text before userId; the int ids are widened into long fields and turned
         * back into strings in onPreExecute.
         */
        public SaveFreeTask(final long acadId,
                            final int jid,
                            final int tid,
                            final String text,
                            final long userId,
                            final int jtType,
                            final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.text = text;
            this.userId = userId;
            this.jtType = jtType;

        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveFree&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    // getStatus may return null for an unparsable body or "" when no status key
                    // exists; either is wrapped and passed as success, so the listener must check
                    // the value itself.
                    listener.onSuccess(this, new StatusResult(JobTrainingApi.getStatus(json)));
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            // text goes in unconverted, so a null text leaves a null value in the map.
            params.put("text", text);
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Saves a comment on a task; unlike SaveFreeTask it hands the listener the bare status String
     * from getStatus, not a StatusResult.
     */
    public static class SaveCommentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private String comment;
        private int jtType;
        private HashMap params = new HashMap();

        public SaveCommentTask(final long acadId, final int jid, final int tid, final String comment, final long userId, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.comment = comment;
            this.userId = userId;
            this.jtType = jtType;

        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveComment&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // The result can be null, "" or a number string, following getStatus, so a
                    // listener that casts it to StatusResult fails.
                    listener.onSuccess(this, JobTrainingApi.getStatus(result));
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("comment", comment);
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Posts the file string with the task's ids to the saveSignature action; it extends
     * HttpHelper.JsonCallbackTask, so results reach the ResponseCallback given to the constructor
     * instead of a TaskCallback.
     */
    public static class SaveSignatureTask extends HttpHelper.JsonCallbackTask {

        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private String file;
        private int jtType;

        /**
         * Order is acadId, jid, tid, userId, jtType, file; the callback goes straight to the
         * JsonCallbackTask constructor.
         */
        public SaveSignatureTask(final long acadId, final int jid, final int tid, final long userId, final int jtType, final String file, final HttpHelper.ResponseCallback apiCallback) {
            super(apiCallback);
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.userId = userId;
            this.jtType = jtType;
            this.file = file;
        }

        @Override
        public String runInBackground(final Void... params) {
            try {
                String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=saveSignature&page=jobTrainings";
                // The map is built here on the worker thread, so there is no onPreExecute step
                // that must run first.
                HashMap<String, Object> p = new HashMap<>();
                p.put("acadId", String.valueOf(acadId));
                p.put("file", file);
                p.put("jid", String.valueOf(jid));
                p.put("jtType", String.valueOf(jtType));
                p.put("tid", String.valueOf(tid));
                p.put("userId", String.valueOf(userId));
                return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, p, null, true);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        public String doInBackground(Void... params) {
            // Forwards to runInBackground with the same arguments, so the request logic lives in
            // one place.
            return runInBackground(params);
        }
    }

    /**
     * Fetches one page of trainees for a training by form post, then copies the request's filter,
     * offset and includeAll onto the parsed JobTrainingUsersResult before calling onSuccess.
     */
    public static class GetJobTrainingUsersTask extends AsyncTask {

        private final TaskCallback listener;
        /**
         * Not sent to the server; it is only attached to the result in handleResponse.
         */
        private JobTrainingFilter filter;
        private int acadId;
        private int jid;
        private int jtType;
        private String unit, job, sType, sAboveUnit, key;
        private int offset;
        /**
         * Likewise never posted; handleResponse sets it on the result.
         */
        private boolean includeAll;
        private HashMap params = new HashMap();

        public GetJobTrainingUsersTask(final JobTrainingFilter filter,
                                       final int acadId,
                                       final int jid,
                                       final String unit,
                                       final String job,
                                       final String sType,
                                       final String sAboveUnit,
                                       final int offset,
                                       final String key,
                                       final boolean includeAll,
                                       final int jtType,
                                       final TaskCallback listener) {
            this.filter = filter;
            this.acadId = acadId;
            this.jid = jid;
            this.unit = unit;
            this.job = job;
            this.sType = sType;
            this.sAboveUnit = sAboveUnit;
            this.offset = offset;
            this.key = key;
            this.includeAll = includeAll;
            this.listener = listener;
            this.jtType = jtType;
        }

        protected JobTrainingUsersResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getJobTrainingUsers&page=jobTrainings";
            // Filled here on the worker thread rather than in onPreExecute; if doRequest runs
            // again every key is simply overwritten.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("jid", String.valueOf(jid));
            this.params.put("offset", String.valueOf(offset));
            this.params.put("sType", sType);
            this.params.put("sAboveUnit", sAboveUnit);
            // unit and job are posted under sUnit and sJob; these and the other string fields go
            // in as given, null included.
            this.params.put("sUnit", unit);
            this.params.put("sJob", job);
            this.params.put("key", key);
            this.params.put("jtType", String.valueOf(jtType));
            return JobTrainingUsersResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true));
        }

        protected void handleResponse(final JobTrainingUsersResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // The three setters run before onSuccess so the result matches the request
                    // that produced it, e.g. a task built with offset 20 delivers a result whose
                    // offset is 20.
                    result.setFilter(filter);
                    result.setOffset(offset);
                    result.setIncludeAll(includeAll);
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((JobTrainingUsersResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads a user's tasks in a training by form post; parsing into UserTasksResult happens on the
     * worker thread.
     */
    public static class GetJobTrainingUserTasksTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private int jtType;
        private HashMap params = new HashMap();

        /**
         * Takes userId before jid, unlike GetPastHomeAssignmentsTask; jid arrives as int and is
         * widened.
         */
        public GetJobTrainingUserTasksTask(final long acadId, final long userId, final int jid, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.userId = userId;
            this.jtType = jtType;
        }

        protected UserTasksResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=getJobTrainingUserTasks&page=jobTrainings";
            return UserTasksResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true));
        }

        protected void handleResponse(final UserTasksResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((UserTasksResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Posts a score for a task and reports the reply's status string from getStatus.
     */
    public static class SetScoreTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        /**
         * Kept as a String so that "-1" can be turned into an empty value when posted.
         */
        private String value;
        private int jtType;
        private HashMap params = new HashMap();

        public SetScoreTask(final long acadId, final int jid, final long userId, final int tid, final String value, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.value = value;
            this.userId = userId;
            this.jtType = jtType;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=setScore&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    listener.onSuccess(this, JobTrainingApi.getStatus(result));
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            // value must not be null, since equalsIgnoreCase is called on it on the UI thread
            // before the request starts; e.g. "-1" is posted as "" while "8" is posted as "8".
            params.put("value", value.equalsIgnoreCase("-1") ? "" : value);
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Posts a performance value for a task; the int value is sent as it is, with no special case
     * like SetScoreTask's -1.
     */
    public static class SetPerformanceTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private int value;
        private int jtType;
        private HashMap params = new HashMap();

        public SetPerformanceTask(final long acadId, final int jid, final long userId, final int tid, final int value, final int jtType, final TaskCallback listener) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.value = value;
            this.userId = userId;
            this.jtType = jtType;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=setPerformance&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true);
        }

        protected void handleResponse(final String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Same status reporting as SetScoreTask: null, "" or a number string.
                    listener.onSuccess(this, JobTrainingApi.getStatus(result));
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("value", String.valueOf(value));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Marks a task from the student side and returns the parsed TaskResult with its evaluation
     * status and score overwritten from the request.
     */
    public static class MarkTaskAsStudentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        /**
         * Posted as the string true or false through String.valueOf.
         */
        private boolean value;
        private int score;
        /**
         * Not posted; it is only passed to TaskResult.fromJson to parse the reply.
         */
        private int taskType;
        private int jtType;
        private HashMap params = new HashMap();

        public MarkTaskAsStudentTask(final long acadId, final int jid, final long userId, final int tid, final boolean value, final int score, final int taskType, final int jtType, final TaskCallback listener) {
            this.acadId = acadId;
            this.jid = jid;
            this.userId = userId;
            this.tid = tid;
            this.value = value;
            this.score = score;
            this.listener = listener;
            this.taskType = taskType;
            this.jtType = jtType;
        }

        protected TaskResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=postMarkTaskAsStudent&page=jobTrainings";
            return TaskResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), taskType);
        }

        protected void handleResponse(final TaskResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // a score of -1 means no score was given
                    if (score == -1) {
                        // Example: score -1 gives evaluation status 1 and score -1 on the result;
                        // score 7 gives status 2 and score 7.
                        result.setEvaluationStatus(1);
                    } else {
                        result.setEvaluationStatus(2);
                    }
                    // Applied after both branches, so -1 reaches the result; MarkTaskAsTrainerTask
                    // sets the score only when it is not -1.
                    result.setScore(score);
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((TaskResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("value", String.valueOf(value));
            // With score -1 the score key is left out of the form entirely, rather than sent empty
            // as SetScoreTask does.
            if (score != -1)
                params.put("score", String.valueOf(score));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Trainer-side counterpart of MarkTaskAsStudentTask, posting the same fields to the
     * postMarkTaskAsTrainer action; the constructor is package-private.
     */
    public static class MarkTaskAsTrainerTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private long jid;
        private long userId;
        private long tid;
        private boolean value;
        private int score;
        private int taskType;
        private int jtType;
        private HashMap params = new HashMap();

        MarkTaskAsTrainerTask(final long acadId, final int jid, final long userId, final int tid, final boolean value, final int score, final int taskType, final int jtType, final TaskCallback listener) {
            this.acadId = acadId;
            this.jid = jid;
            this.userId = userId;
            this.tid = tid;
            this.value = value;
            this.score = score;
            this.listener = listener;
            this.taskType = taskType;
            this.jtType = jtType;
        }

        protected TaskResult doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=postMarkTaskAsTrainer&page=jobTrainings";
            return TaskResult.fromJson(HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, this.params, null, true), taskType);
        }

        protected void handleResponse(final TaskResult result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // a score of -1 means no score was given
                    if (score == -1) {
                        // With no score the result keeps whatever score TaskResult.fromJson
                        // parsed, and only the evaluation status is forced to 1.
                        result.setEvaluationStatus(1);
                    } else {
                        result.setEvaluationStatus(2);
                        result.setScore(score);
                    }
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((TaskResult) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", String.valueOf(jid));
            params.put("userId", String.valueOf(userId));
            params.put("tid", String.valueOf(tid));
            params.put("value", String.valueOf(value));
            if (score != -1)
                params.put("score", String.valueOf(score));
            params.put("jtType", String.valueOf(jtType));
        }
    }

    /**
     * Posts the hours spent on a task as a JSON body and gives the listener the raw reply String
     * on success.
     */
    public static class SetActualTimeSpentTask extends AsyncTask {

        private final TaskCallback listener;
        private long acadId;
        private int jid;
        private long userId;
        private int tid;
        /**
         * Passed through untouched, so its format is whatever the caller supplies.
         */
        private String trackingTrainingHours;
        private int jtType;

        public SetActualTimeSpentTask(final TaskCallback listener,
                                      final long acadId,
                                      final int jid,
                                      final int tid,
                                      final String trackingTrainingHours,
                                      final long userId,
                                      final int jtType) {
            this.listener = listener;
            this.acadId = acadId;
            this.jid = jid;
            this.tid = tid;
            this.trackingTrainingHours = trackingTrainingHours;
            this.userId = userId;
            this.jtType = jtType;
        }

        /**
         * Mixes types: acadId, jid and tid are JSON numbers while userId and jtType are strings,
         * e.g. {"acadId":3,"jid":4,"tid":5,"trackingTrainingHours":"2","userId":"9","jtType":"1"}.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("acadId", acadId);
                params.put("jid", jid);
                params.put("tid", tid);
                params.put("trackingTrainingHours", trackingTrainingHours);
                params.put("userId", String.valueOf(userId));
                params.put("jtType", String.valueOf(jtType));
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        protected String doRequest(String... params) {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=setActualTimeSpent&page=jobTrainings";
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_JSON, null, buildParams().toString(), true);
        }

        protected void handleResponse(final String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // The unparsed body is the success value; no status check or parsing happens
                    // here.
                    listener.onSuccess(this, result);
                } else {
                    listener.onFailure(this, null);
                }
            } catch (Exception e) {
                listener.onFailure(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doRequest();
        }

        @Override
        protected void onCancelled() {
            listener.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Saves a file that the trainer uploaded for a task, as the kind of document its upload type
     * names (the type is the action, e.g. saveSupportingDocument). The filename is the file's S3
     * key, original its name.
     */
    public static class SaveSupportingFileTask extends HttpHelper.JsonCallbackTask {

        /**
         * All fields are final and set once by the constructor, so a task always posts the values
         * it was built with.
         */
        private final long acadId;
        private final int jid;
        private final long userId;
        private final int tid;
        private final int jtType;
        /**
         * Supplies both the action name through getType and the file key and name through
         * getAssignment; it and its assignment must be non-null, since runInBackground
         * dereferences both and catches nothing.
         */
        private final jobtraining.SupportingFile file;

        public SaveSupportingFileTask(final long acadId, final int jid, final long userId, final int tid, final int jtType, final jobtraining.SupportingFile file, final HttpHelper.ResponseCallback apiCallback) {
            super(apiCallback);
            this.acadId = acadId;
            this.jid = jid;
            this.userId = userId;
            this.tid = tid;
            this.jtType = jtType;
            this.file = file;
        }

        @Override
        public String runInBackground(final Void... params) {
            // The action comes from the file at run time, so the endpoint changes with the file's
            // type while the form fields stay the same.
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=" + file.getType() + "&page=jobTrainings";
            HashMap<String, Object> p = new HashMap<>();
            p.put("acadId", String.valueOf(acadId));
            p.put("jid", String.valueOf(jid));
            p.put("userId", String.valueOf(userId));
            p.put("tid", String.valueOf(tid));
            p.put("filename", file.getAssignment().getKey());
            p.put("original", file.getAssignment().getFileName());
            p.put("jtType", String.valueOf(jtType));
            return HttpHelper.INSTANCE.doPostRequest(url, HttpHelper.TYPE_FORM, p, null, true);
        }
    }
}
