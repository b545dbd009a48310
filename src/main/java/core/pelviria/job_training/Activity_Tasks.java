/*
 * Shows the tasks of one training for a chosen member, or for the logged-in user when no member is
 * given, and handles opening, attaching and deleting task files. TaskListLoader fetches the list,
 * creates or refreshes the adapter and updates the completion label. An attached file is picked,
 * resolved to a file and uploaded elsewhere; pendingFiles maps each upload's id to its task. When
 * a transfer completes, FileUploader saves the file details, then TaskCheckRequest marks the task
 * and reloads the list. Deleting sends the same check request with no file names, and opening a
 * file waits on a permission result with the task held in pendingTask.
 */
package core.pelviria.job_training;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import categories.AssignmentItem;

import training.Member;
import training.Task;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.ContentParser;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.FilePickerUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.ImageLoader;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.ScaledImageView;
import core.pelviria.utils.PelviriaActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import files.PathUtils;

import org.json.JSONObject;

import miraro.pelviria.R;

public class Activity_Tasks extends PelviriaActivity implements AlertDialogFragment.AlertClickListener, TaskAdapter.TaskActionListener, DownloadManager.UploadCallback {

    /**
     * Latest list from the server, replaced on each successful load; onProgress and
     * areAllTasksCompleted read it.
     */
    private ArrayList tasks;
    private ExpandableListView listView;
    public ArrayList taskItems;
    private TaskAdapter adapter;
    private ProgressBar progressBar;
    private TextView nameView,completedView,dateView;
    private RelativeLayout memberLayout;
    private ScaledImageView avatarView;
    /**
     * traineeRole is also forced true when the shown member is the logged-in user;
     * canSeeEvaluation is read only in that role and otherwise stays false.
     */
    private boolean traineeRole,canSeeEvaluation;
    private String trainingTitle, actionBarTitle;
    private int trainingId;
    private ImageLoader imageLoader;
    private SharedPreferences prefs;
    /**
     * Member whose tasks are shown; null means the logged-in user's own tasks, and then the header
     * views below are never bound.
     */
    public Member member;

    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * Holds the task between the permission request and its result; uploadTask clears it once the
     * file has been opened.
     */
    private Task pendingTask;
    /**
     * Sent with every check request; read from the intent or the saved state.
     */
    private long courseId;

    /**
     * Maps an upload's AssignmentItem id to the Task it belongs to. UploadFileRunnable fills it,
     * the transfer callbacks read it, and onTransferCompleted removes each finished entry.
     */
    SparseArray pendingFiles;
    /**
     * Task the user last chose to attach a file to; it is read only when the upload starts, so a
     * later pick overwrites it.
     */
    Task selectedTask;

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * reaches the started state.
     */
    ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onFilePicked
    );

    /**
     * Nothing happens when result.getData() or its getData() is null. The URI is resolved to a file by
     * FileUtils.FileUriTask, and FilePickCallback then starts the upload.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getData() != null && result.getData().getData() != null) {


            new FilePickerUtils.FileUriTask(
                    this,
                    result.getData().getData(),
                    new FilePickCallback(this,result)
            ).execute();
        }
    }

    /**
     * The view action goes through startUpload and uploadTask, which open the task's file rather
     * than sending anything.
     */
    @Override
    public void onViewFile(Task task) {
        startUpload(task);
    }

    /**
     * Remembers the given {@link Task} and passes it to {@link #uploadTask(Task)}
     * once the permission check succeeds.
     *
     * @param task the {@link Task} whose file is handled.
     */
    private void startUpload(Task task) {
        pendingTask = task;
        // With the permission already held, the file opens at once; otherwise the result arrives
        // in onPermissionResult, which falls back on pendingTask.
        if(PermissionUtils.checkPermission(this,permissionLauncher,1)){
            uploadTask(task);
        }
    }

    private void onPermissionResult(Boolean isGranted) {
        // On a denial pendingTask stays set until the next startUpload replaces it.
        if(!isGranted)return;
        uploadTask(pendingTask);
    }

    /**
     * Passes the file details of the given task to {@link AppUtils#openFile}.
     *
     * @param task the task whose file is handled
     */
    private void uploadTask(Task task) {
        // The url comes from the task, while the file name and extension are both derived from its
        // stored path.
        AppUtils.openFile(this,
                task.getUrl(),
                PathUtils.getFileName(task.getPath()),
                PathUtils.getExtension(task.getPath()), true);
        pendingTask = null;
    }

    /**
     * Shows the progress bar and hides the task list while loading,
     * or the reverse.
     *
     * @param visible if progressBar is visible or hide
     */
    public void setLoadingVisible(boolean visible) {
        // The two views are always set to opposite states, so exactly one of progress bar and list
        // shows.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        listView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }


    /**
     * Toggles the visibility of the completion status and date
     * views based on the provided visibility flag.
     *
     * @param visible true to show the completion status and date views,
     *                false to hide them.
     */
    public void setCompletedVisible(boolean visible) {
       // The completion views are bound only when a member was passed in, so the method does
       // nothing without one.
       if(this.member != null){

           if (visible) {
               completedView.setVisibility(View.VISIBLE);
               completedView.setText(AppUtils.translate("Completed"));
               dateView.setVisibility(View.VISIBLE);
               // A fresh Calendar holds the current time, so the label shows today's date as short
               // month, day and year separated by spaces, not the member's stored completion time.
               Calendar calendar = Calendar.getInstance();
               dateView.setText(
                       calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                               + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.YEAR));
           } else {
               completedView.setVisibility(View.GONE);
               dateView.setVisibility(View.GONE);
           }
       }

    }

    @Override
    public void onProgress(AssignmentItem assignmentItem) {
        // Resolves the upload's task through pendingFiles, looks for the task with the same id in
        // the current list and keeps the stored one if none matches, then forwards that id and the
        // item's progress to the adapter.
        Task task = (Task) pendingFiles.get(assignmentItem.getId());
        ArrayList tasks = this.tasks;

        for (Task t : (ArrayList<Task>) tasks) {
            if (t.getId() == task.getId()) {
                task = t;
                break;
            }
        }
        adapter.updateProgress(task.getId(), assignmentItem.getProgress());
    }

    @Override
    public void onTransferCompleted(AssignmentItem assignmentItem) {
        Task task = (Task) pendingFiles.get(assignmentItem.getId());
        // Removed before saving, so a later back press no longer tries to cancel this finished
        // transfer.
        pendingFiles.remove(assignmentItem.getId());
        // The task id and its parent id become sourceId and sourceId2 of the save request; the
        // item's size is narrowed to int.
        new FileUploader(task.getId(), task.getParentId(), assignmentItem.getFileName(), assignmentItem.getKey(), assignmentItem.getSize().intValue()).execute();

    }

    @Override
    public void onDeleteFile(Task t) {
        // The task travels as dialog data and comes back in onAlertClick under the same tag.
        new AlertDialogFragment.Builder()
                .setData(t)
                .setTargetId("deleteDialogTag")
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("Yes"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build()
                .show(getSupportFragmentManager(), "deleteDialogTag");

    }

    @Override
    public void onAddFile(Task task) {
        // Remembered so that UploadFileRunnable can pair it with the new upload's id once the
        // picked file is resolved.
        this.selectedTask = task;
        FilePickerUtils.launchPicker(filePickerLauncher);

    }

    @Override
    public void onAlertClick(String tag, boolean clickedOk, Serializable data) {
        if ("deleteDialogTag".equals(tag)) {
            if (clickedOk) {
                // A confirmed delete sends a check request without file names, which sets check to
                // 0.
                resetTask(((Task) data).getId());
            }
        } else {
            // Every other tag belongs to dialogs the adapter opened, so it is passed on unchanged.
            adapter.onAlertClick(tag, clickedOk, data);
        }

    }

    @Override
    public void onTransferCanceled(AssignmentItem assignmentItem) {

    }

    @Override
    public void onStateChanged2(AssignmentItem f, TransferState t) {

    }

    /**
     * FileUploader is an AsyncTask that saves the details of an uploaded file on the server.
     * It constructs the necessary parameters and sends a POST request with the file details.
     * After a successful response it requests the check of the task.
     */
    private class FileUploader extends AsyncTask<String, Integer, String> {
        /**
         * Kept for the follow-up check request, where it is used as the task id.
         */
        private final int sourceId;
        private final HashMap params;
        private String uploadUrl = AppUtils.baseUrl + "common/upload/savefiles.php";

        /**
         * Constructs a FileUploader instance with necessary details for file upload.
         *
         * @param sourceId  The ID of the source for the file upload.
         * @param sourceId2 Another identifier for the source.
         * @param filename  The name of the file being uploaded.
         * @param key       The key for the file to be uploaded.
         * @param fileSize  The size of the file being uploaded.
         */
        public FileUploader(int sourceId, int sourceId2, String filename, String key, int fileSize) {
            this.sourceId = sourceId;
            params = new HashMap<String, String>();
            params.put("sourceId", String.valueOf(sourceId));
            params.put("sourceId2", String.valueOf(sourceId2));
            params.put("source", "homeassignments");

            // The bracketed keys send the single file as element 0 of a files array in the form
            // body.
            params.put("files[0][key]", key);
            params.put("files[0][filename]", filename);
            params.put("files[0][size]", String.valueOf(fileSize));
        }

        @Override
        protected String doInBackground(String... urls) {
            String s = HttpHelper.INSTANCE.doPostRequest(uploadUrl, HttpHelper.TYPE_FORM, params, null, true);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Treated as failure: an empty body, one containing "error" anywhere, or the
                // literal text null. The thrown exception lands in the catch, which hides the
                // progress bar and shows the generic error.
                if (TextUtils.isEmpty(result) || result.contains("error") || result.equals("null")) {
                    throw new RuntimeException();
                }

                JSONObject jsoObj = new JSONObject(result);
                // Only the first entry of the src array is read.
                JSONObject srcObj = jsoObj.getJSONArray("src").getJSONObject(0);

                //after a successfully upload lets check the file
                submitTaskCheck(sourceId, srcObj.getString("filename"), srcObj.getString("original"));

            } catch (Exception e) {
                AppUtils.logException(e);
                hideProgress();
            }
        }
    }

    private class TaskCheckRequest extends AsyncTask<String, Integer, String> {
        private final String url;
        private String baseUrl = AppUtils.baseUrl + "course/training/actions.php";

        public TaskCheckRequest(long userId, long courseId, int taskId, String filename, String filenameS3) {
            // Both names are URI-encoded. check is 1 only when both are non-empty, as after an
            // upload; resetTask passes nulls, so the same request becomes check=0.
            url = baseUrl + "?action=check_task&page=course_card&user_id=" + userId + "&course_id=" + courseId + "&task_id=" + taskId + "&filename=" + Uri.encode(filename) + "&filenameS3=" + Uri.encode(filenameS3) + "&type=1&check=" + (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(filenameS3) ? 1 : 0);
        }

        @Override
        protected String doInBackground(String... urls) {
            String s = HttpHelper.INSTANCE.doGetRequest(url, true);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (TextUtils.isEmpty(result) || result.contains("error") || result.equals("null"))
                    throw new RuntimeException();

                // On success the list is reloaded for the currently shown member, so the task's
                // new state comes from the server.
                loadTasks(member);

            } catch (Exception e) {
                AppUtils.logException(e);
                hideProgress();
            }
        }
    }

    /**
     * Used only on failure paths: the progress bar is hidden, but the list's visibility is left
     * unchanged.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        AppUtils.showGenericError(this);
    }

    private void submitTaskCheck(int taskId, String filenameS3, String filename) {
        // Requires a numeric userid stored in preferences; Long.parseLong throws on the empty
        // default.
        new TaskCheckRequest(Long.parseLong(prefs.getString("userid", "")), courseId, taskId, filename, filenameS3).execute();
    }

    private void resetTask(int taskId) {
        new TaskCheckRequest(Long.parseLong(prefs.getString("userid", "")), courseId, taskId, null, null).execute();
    }

    /**
     * The counter rises for each completed task and falls for each other one, so it ends at 2c
     * minus n and equals n only when every task is completed. For example, 3 tasks with 2
     * completed give 2 minus 1 = 1, not 3; an empty list gives 0 and counts as all completed.
     */
    private boolean areAllTasksCompleted() {
        int completedPercentage = 0;
        for (Task task : (ArrayList<Task>) tasks) {
            if (task.isCompleted()) completedPercentage++;
            else completedPercentage--;
        }
        return completedPercentage == tasks.size();
    }

    /**
     * Cancels every upload still pending in pendingFiles, then disables itself before dispatching
     * back again. Without the disable, the dispatcher would call this same callback instead of
     * finishing the activity.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            for (int i = 0; i < pendingFiles.size(); i++) {
                DownloadManager.getInstance().cancel2(pendingFiles.keyAt(i));
            }

            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.imageLoader = new ImageLoader(this,true);
        this.prefs = getSharedPreferences("pelviriaAuth", MODE_PRIVATE);
        // Registered in onCreate, which is still before the activity starts, as launchers require.
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
        // Created before loading begins, since the transfer callbacks and the back callback read
        // it.
        this.pendingFiles = new SparseArray<>();

        // A fresh launch reads the intent extras; recreation reads the same keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            this.traineeRole = getIntent().getExtras().getBoolean("traineeRole");
            this.trainingId = getIntent().getExtras().getInt("trainingId");
            this.trainingTitle = getIntent().getExtras().getString("trainingTitle");
            // If the extra cannot be read as a Member, member stays null and the screen falls back
            // to the logged-in user's tasks.
            try {
                this.member = (Member) getIntent().getExtras().getSerializable("member");
            } catch (Exception e) {
                this.member = null;
            }

            // Viewing one's own record is handled as the trainee view, which also decides whether
            // canSeeEvaluation is read.
            if (this.member != null && this.member.getUserId() == Long.parseLong(prefs.getString("userid", ""))) {
                this.traineeRole = true;
            }

            if (this.traineeRole) {
                this.canSeeEvaluation = getIntent().getExtras().getBoolean("canseeevaluation");
            }
            this.actionBarTitle = getIntent().getExtras().getString("action_bar_title");
            courseId = this.getIntent().getExtras().getLong("courseId");
        } else {
            this.traineeRole = savedInstanceState.getBoolean("traineeRole");
            this.trainingId = savedInstanceState.getInt("trainingId");
            this.trainingTitle = savedInstanceState.getString("trainingTitle");
            this.member = (Member) savedInstanceState.getSerializable("member");

            if (member != null && member.getUserId() == Long.parseLong(prefs.getString("userid", ""))) {
                this.traineeRole = true;
            }
            if (this.traineeRole) {
                this.canSeeEvaluation = savedInstanceState.getBoolean("canseeevaluation");
            }
            this.actionBarTitle = savedInstanceState.getString("action_bar_title");
            courseId = savedInstanceState.getLong("courseId");
        }
        setContentView(R.layout.activityTasks);

        // back press callback
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        setToolbarTitle(actionBarTitle);

        listView = findViewById(R.id.tasksList);
        // FOCUS_AFTER_DESCENDANTS lets focusable views inside the rows take focus before the list
        // itself does.
        listView.setDescendantFocusability(listView.FOCUS_AFTER_DESCENDANTS);
        taskItems = new ArrayList();
        tasks = new ArrayList();

        memberLayout = findViewById(R.id.memberLayout);
        if (member != null) {
            memberLayout.setVisibility(View.VISIBLE);
            avatarView = memberLayout.findViewById(R.id.memberImage);
            nameView = memberLayout.findViewById(R.id.memberName);
            completedView = memberLayout.findViewById(R.id.completedLabel);
            dateView = memberLayout.findViewById(R.id.completedDate);

            imageLoader.load(member.getImageUrl(), avatarView);
            nameView.setTypeface(AppUtils.typeface);
            nameView.setText(member.getName());
            // completedAt is in seconds, and 0 means not completed; multiplying by 1000 gives
            // milliseconds, so 1000 seconds becomes 1,000,000 ms for the Calendar.
            if (member.getCompletedAt() != 0) {
                completedView.setVisibility(View.VISIBLE);
                completedView.setText(AppUtils.translate("Completed"));
                dateView.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(member.getCompletedAt() * 1000);
                dateView.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.YEAR));
            } else {
                completedView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            }
        } else {
            memberLayout.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progressBar);

        // This overrides the member-based visibility above: the trainee view hides the header even
        // when a member was given.
        if (traineeRole) {
            memberLayout.setVisibility(View.GONE);
        } else {
            memberLayout.setVisibility(View.VISIBLE);
        }

        // The list stays hidden until TaskListLoader succeeds.
        setLoadingVisible(true);
        loadTasks(member);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // back to the previous Activity
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in onCreate; member is stored as a Serializable.
        outState.putBoolean("traineeRole", this.traineeRole);
        outState.putInt("trainingId", this.trainingId);
        outState.putString("trainingTitle", this.trainingTitle);
        outState.putSerializable("member", this.member);
        outState.putString("action_bar_title", this.actionBarTitle);
        outState.putBoolean("canseeevaluation", this.canSeeEvaluation);
        outState.putLong("courseId", courseId);
    }

    /**
     * Loads the tasks for the given member and training ID.
     *
     * @param  member  the member whose tasks are to be loaded; can be null
     */
    public void loadTasks(Member member) {
        // Without a member, the logged-in user's id from preferences is sent as user_id.
        if (member == null) {
            new TaskListLoader().execute(AppUtils.baseUrl + "course/training/actions.php?action=list_tasks&page=course_card&training_id=" + trainingId + "&user_id=" + prefs.getString("userid", ""));
        } else {
            new TaskListLoader().execute(AppUtils.baseUrl + "course/training/actions.php?action=list_tasks&page=course_card&training_id=" + trainingId + "&user_id=" + member.getUserId());
        }
    }

    /**
     * TaskListLoader is an AsyncTask that asynchronously loads a list of tasks from the server.
     * After successfully retrieving the tasks, it updates the UI accordingly.
     */
    private class TaskListLoader extends AsyncTask<String, Integer, ArrayList> {

        @Override
        protected ArrayList doInBackground(String... urls) {
            try {
                // Any network or JSON failure is logged and turned into null, which onPostExecute
                // reports as an error.
                ArrayList list = ContentParser.parseTasks(new JSONObject(HttpHelper.INSTANCE.doGetRequest(urls[0], true)));
                return list;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList tasks) {
            try {
                // An empty or failed result shows the generic error and leaves the progress bar
                // visible and the list hidden.
                if (tasks == null || tasks.isEmpty()) {
                    AppUtils.showGenericError(Activity_Tasks.this);
                    return;
                }

                // update UI
                setLoadingVisible(false);
                Activity_Tasks.this.tasks = tasks;

                // The adapter is created once: the trainee view gets the evaluation flag and false
                // as its last argument, the others true. Later reloads only swap its task list.
                if (adapter == null) {
                    if (traineeRole) {
                        adapter = new TaskAdapter(Activity_Tasks.this, tasks, member, canSeeEvaluation, listView, false);
                    } else {
                        adapter = new TaskAdapter(Activity_Tasks.this, tasks, member, listView, true);
                    }
                    listView.setAdapter(adapter);
                } else {
                    adapter.setTasks(tasks);
                }

                // Recomputed after every load, so the completion label follows the server's latest
                // task states.
                setCompletedVisible(areAllTasksCompleted());
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

}
