/*
 * Shows a member's past completions of a job training and downloads the files attached to them.
 * onCreate takes the training id, member id and type from the intent or the restored state, then
 * calls loadCompletions. That method starts an asynchronous task which reports through callback;
 * on success the RecyclerView is filled by a PerformanceAdapter. The adapter reports download taps
 * back through onDownloadRequested, which checks connectivity and storage permission. The
 * requested URL and name are kept in fields so the permission result can finish the same download
 * later.
 */
package core.pelviria.job_training_new;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;

import ojt.PastAssignmentsResult;

import java.util.ArrayList;

import miraro.pelviria.R;

public class Activity_JobTrainingPastCompletions extends PelviriaActivity implements PerformanceAdapter.ItemActionListener {

    private int jtId;
    private long memberId;
    private int jtType;
    private ProgressBar progressBar;
    private String fileUrl;
    private String fileName;
    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the activity is started; registering later in the lifecycle throws.
     */
    private ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(new RequestPermission(), isGranted -> onPermissionResult(isGranted));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training_past_completions);
        if (savedInstanceState == null) {
            // Missing extras default to 0.
            jtId = getIntent().getIntExtra("jtId", 0);
            memberId = getIntent().getLongExtra("memberId", 0);
            jtType = getIntent().getIntExtra("jtType", 0);
        } else {
            jtId = savedInstanceState.getInt("jtId", 0);
            memberId = savedInstanceState.getLong("memberId", 0);
            jtType = savedInstanceState.getInt("jtType", 0);
        }

        setToolbarTitle(AppUtils.translate("Past Completions"));
        progressBar = findViewById(R.id.progress_bar);
        // Runs on every onCreate, recreation included, because the fetched list is not saved, so
        // the data is fetched again.
        loadCompletions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("jtId", jtId);
        outState.putLong("memberId", memberId);
        outState.putInt("jtType", jtType);
    }

    private void loadCompletions() {
        // The spinner stays visible until one of the callback outcomes hides it.
        progressBar.setVisibility(View.VISIBLE);
        JobTrainingApi.GetPastHomeAssignmentsTask task = new JobTrainingApi.GetPastHomeAssignmentsTask(
                callback,
                Application_Pelviria.getInstance().getAcademy().getId(),
                jtId,
                memberId,
                jtType
        );
        task.execute();
    }

    /**
     * Receives the task's outcome; cancel, failure and success each hide the progress bar, and
     * only failure shows an error.
     */
    private JobTrainingApi.ResultCallback<PastAssignmentsResult> callback = new JobTrainingApi.ResultCallback<PastAssignmentsResult>() {
        @Override
        public void onCancel(AsyncTask task) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showGenericError(Activity_JobTrainingPastCompletions.this);
        }

        @Override
        public void onSuccess(AsyncTask task, PastAssignmentsResult result) {
            handleResult(task, result);
        }

        public void handleResult(AsyncTask task, PastAssignmentsResult result) {
            progressBar.setVisibility(View.GONE);
            // populateList builds a fresh adapter, so each successful load replaces the whole
            // list.
            populateList(result.getCompletions());
        }
    };

    private void onPermissionResult(Boolean isGranted) {
        // A denied permission drops the request with no message; fileUrl and fileName keep their
        // values until the next request overwrites them.
        if (!isGranted) return;
        downloadFile();
    }

    private void populateList(ArrayList perfsList) {
        PerformanceAdapter adapter = new PerformanceAdapter();
        adapter.setItems(perfsList);
        // Rows send their download taps to this activity's onDownloadRequested.
        adapter.setItemActionListener(this);
        RecyclerView listPerformances = (RecyclerView) findViewById(R.id.past_completions_list);
        listPerformances.setAdapter(adapter);
        listPerformances.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onDownloadRequested(String fileUrl, String fileName) {
        // Stored before the checks so that downloadFile, which takes no arguments, can use them
        // whether it runs now or later from onPermissionResult.
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToast(this, "Enable internet connection to download");
        } else if (PermissionUtils.checkPermission(this, storagePermissionLauncher, 1)) {
            downloadFile();
        }
    }

    public void downloadFile() {
        AppUtils.downloadFile(this, fileUrl, fileName, null, false);
        // The toast is shown as soon as the download call returns, not when the file has finished
        // arriving.
        AppUtils.showToast(this, "Please check your downloads");
    }
}
