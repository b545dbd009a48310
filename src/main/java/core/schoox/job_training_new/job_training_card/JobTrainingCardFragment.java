/*
 * Shows a job training card as one list, bound either to a task adapter or to a course adapter,
 * and saves trainer and trainee check-offs. It shares a JobTrainingCardViewModel scoped to the
 * activity. Adapter callbacks call the model's load and save methods, and the fragment observes
 * three of its streams to toggle the spinner, show errors and bind or patch the list. A result
 * whose enabled flag is true is still loading; once the flag is false, a non-empty name is treated
 * as an error message. After a successful save the fragment posts local broadcasts, and its own
 * "update-ojt" receiver reloads data.
 */
package core.schoox.job_training_new.job_training_card;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;

import ojt.CoursesAdapter;
import ojt.Task;
import ojt.TaskResult;
import ojt.TasksAdapter;
import ojt.UserTasksResult;

import media.ImageItem;

import app.SignatureDialog;
import miraro.pelviria.R;

/**
 * Serves as listener for both adapters and for the signature dialog, so rows and the dialog report
 * back through the callback methods below.
 */
public class JobTrainingCardFragment extends CategoryFragment implements TasksAdapter.Listener, CoursesAdapter.Listener, SignatureDialog.Listener {
    private JobTrainingCardViewModel viewModel;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView emptyMessage;
    private LinearLayout emptyLayout;
    private String url;
    private String filename;
    private String title;
    private TasksAdapter taskAdapter;
    private CoursesAdapter courseAdapter;
    /**
     * Copied from the last bound result in updateContent; it decides whether a successful course
     * update also sends the course-status broadcast.
     */
    private boolean trainerMode;
    /**
     * Both extras default to true, so an "update-ojt" intent that carries neither of them only
     * reloads courses. sendOjtUpdateBroadcast posts such an intent. The full OJT reload runs only
     * when a sender sets either flag to false.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean adapterTrainerInitialized = intent.getBooleanExtra("adapterTrainerInitialized", true);
            boolean adapterTraineeInitialized = intent.getBooleanExtra("adapterTraineeInitialized", true);
            if (!adapterTrainerInitialized || !adapterTraineeInitialized) {
                viewModel.loadOjt();
            }
            viewModel.loadCourses();
        }
    };

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created; a
     * granted permission continues into downloadFile.
     */
    private androidx.activity.result.ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * Activities started through this launcher report back to handleResult.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult
            (new ActivityResultContracts.StartActivityForResult(), this::handleResult);

    /**
     * Reads the url, filename and title fields, so they must be set before this runs; the toast
     * appears as soon as the download call returns.
     */
    private void downloadFile() {
        AppUtils.downloadFile(getActivity(), url, filename, title, false);
        AppUtils.showToast(getActivity(), AppUtils.translate("Check your downloads"));
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        // The spinner starts visible, so the screen shows loading until handleTaskState receives
        // the first result and hides it.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.tasks_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyMessage = view.findViewById(R.id.empty_text);
        emptyMessage.setText(AppUtils.translate("No available tasks"));
    }

    private void onPermissionResult(Boolean isGranted) {
        // A denied permission returns without a message and without downloading.
        if (!isGranted) {
            return;
        }
        downloadFile();
    }

    // Redraws the current list when the launched screen was cancelled
    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Only the adapter attached to the list right now is refreshed; the identity check
            // tells whether tasks or courses are on screen.
            if (taskAdapter != null && recyclerView.getAdapter() == taskAdapter) {
                taskAdapter.notifyDataSetChanged();
            } else if (courseAdapter != null && recyclerView.getAdapter() == courseAdapter) {
                courseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null result goes straight to the empty state. While loading (enabled), only the spinner changes.
     * A non-empty message (name) counts as a failure and shows the empty state; otherwise the content is
     * bound.
     */
    private void handleTaskState(UserTasksResult result) {
        if (result == null) {
            updateContent(null);
            return;
        }

        // Visible while the request is still loading, hidden once it has finished.
        progressBar.setVisibility(result.getEnabled() ? View.VISIBLE : View.GONE);

        if (!result.getEnabled()) {
            if (AppUtils.nullIfEmpty(result.getName()) != null) {
                // Only code -1000 shows the server text (name) as a toast; any other code shows the
                // generic error.
                if (result.getId() == -1000) {
                    AppUtils.showToast(getActivity(), result.getName());
                } else {
                    AppUtils.showError(getActivity());
                }
                updateContent(null);
            } else {
                updateContent(result);
            }
        }
    }

    /**
     * Handles the answer to saveTrainerResult. A null result shows the generic error and leaves
     * the spinner as it was. Rows change only after loading has finished and the task adapter
     * exists; errors follow the same -1000 rule as handleTaskState.
     */
    private void handleTrainerUpdate(TaskResult result) {
        if (result != null) {
            progressBar.setVisibility(result.getEnabled() ? View.VISIBLE : View.GONE);
        } else {
            AppUtils.showError(getActivity());
            return;
        }

        if (!result.getEnabled() && taskAdapter != null) {
            if (AppUtils.nullIfEmpty(result.getName()) != null) {
                if (result.getId() == -1000) {
                    AppUtils.showToast(getActivity(), result.getName());
                } else {
                    AppUtils.showError(getActivity());
                }
            } else {
                // A newRow of 1 inserts a new row; any other value updates the existing row in
                // place. The broadcast follows only after the local list has changed.
                if (result.getNewRow() == 1) {
                    taskAdapter.addTask(result);
                } else {
                    taskAdapter.updateTask(result);
                }
                sendOjtUpdateBroadcast();
            }
        }
    }

    /**
     * Handles the answer to saveTaskResult, the trainee check-off, with the same null, spinner and
     * error handling as handleTrainerUpdate. For a trainee, a success also posts the course-status
     * broadcast after the OJT one.
     */
    private void handleCourseUpdate(TaskResult result) {
        if (result != null) {
            progressBar.setVisibility(result.getEnabled() ? View.VISIBLE : View.GONE);
        } else {
            AppUtils.showError(getActivity());
            return;
        }

        if (!result.getEnabled() && taskAdapter != null) {
            if (AppUtils.nullIfEmpty(result.getName()) != null) {
                if (result.getId() == -1000) {
                    AppUtils.showToast(getActivity(), result.getName());
                } else {
                    AppUtils.showError(getActivity());
                }
            } else {
                // Only a newRow of 1 changes the course row, but the update broadcast is sent either
                // way.
                if (result.getNewRow() == 1) {
                    courseAdapter.updateCourse(result);
                }
                sendOjtUpdateBroadcast();

                if (!trainerMode) {
                    sendCourseStatusBroadcast();
                }
            }
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; the job id, type, title and trainee come
     * from the shared view model, not from arguments.
     */
    public static JobTrainingCardFragment newInstance() {
        JobTrainingCardFragment f = new JobTrainingCardFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * This fragment's own updateReceiver listens for this action, so every send also makes it
     * reload its courses.
     */
    private void sendOjtUpdateBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("update-ojt"));
    }

    /**
     * Sent only from handleCourseUpdate, and only when the bound result was not for a trainer.
     */
    private void sendCourseStatusBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("update-ojt-course-status"));
    }

    /**
     * A null result and an empty task list both show the empty layout. trainerMode is stored before
     * binding because later course updates depend on it.
     */
    private void updateContent(UserTasksResult result) {
        if (result != null) {
            this.trainerMode = result.isTrainer();
            if (!result.getTasks().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // showTasks and showChecklist both bind the task adapter; only when both are false is the course
                // list shown. The long job id and type are narrowed to int, so values beyond int
                // range would wrap.
                if (result.isShowTasks()) {
                    taskAdapter.bind(getActivity(), result.getTasks(), result.canSign(), result.isShowTasks(), (int) viewModel.getJobId(),
                            viewModel.getTraineeId(), viewModel.getJobTitle(), result.canSeeEvaluation(),
                            !result.isTrainer(), (int) viewModel.getJtType(), this);
                    recyclerView.setAdapter(taskAdapter);
                } else if (result.isShowChecklist()) {
                    taskAdapter.bind(getActivity(), result.getTasks(), result.canSign(), result.isShowTasks(), (int) viewModel.getJobId(),
                            viewModel.getTraineeId(), viewModel.getJobTitle(), result.canSeeEvaluation(),
                            !result.isTrainer(), (int) viewModel.getJtType(), this);
                    recyclerView.setAdapter(taskAdapter);
                } else {
                    // The course adapter gets isSignOff and the plain isTrainer flag, while the
                    // task adapter gets canSign and the inverted flag.
                    courseAdapter.bind(getActivity(), result.getTasks(), result.isSignOff(), result.isTrainer(), (int) viewModel.getJobId(),
                            viewModel.getTraineeId(), viewModel.getJobTitle(), result.canSeeEvaluation(), (int) viewModel.getJtType(), this);
                    recyclerView.setAdapter(courseAdapter);
                }
            } else {
                // A result with an empty task list shows the same empty layout as a null result.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrainerCheck(Task task, boolean checked, int score, int traineeScore) {
        // The save result comes back later through taskUpdates into handleTrainerUpdate.
        viewModel.saveTrainerResult(task.getId(), checked, score, traineeScore);
    }

    @Override
    public void onSignRequested(Task item) {
        // This fragment is passed as the dialog's listener, so the signature comes back through
        // SignatureDialog.Listener.
        SignatureDialog sdf = SignatureDialog.newInstance(item.getSignature().getUploadUrl(), AppUtils.translate("Sign"), true, this);
        showDialog(sdf);
    }

    @Override
    public void onTraineeCheck(Task task, boolean checked, int score, int trainerScore) {
        // The save result comes back later through courseUpdates into handleCourseUpdate.
        viewModel.saveTaskResult(task.getId(), checked, score, trainerScore);
    }

    @Override
    public void onImageClicked(Task item) {
        // The image viewer opens only when the signature image is valid; otherwise the generic error is shown.
        if (AppUtils.nullIfEmpty(item.getSignature().getImageUrl()) != null) {
            Intent intent = new Intent(getContext(), Activity_ImageViewer.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("image", new ImageItem(item.getSignature().getImageUrl()));
            bundle.putBoolean("show_background", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            AppUtils.showError(getActivity());
        }
    }

    @Override
    public void onActionBlocked(String type) {
        String message;
        // type must not be null. Any value other than the two known ones gets the trainer-checked
        // message, and the same type string serves as the dialog's fragment tag.
        if (type.equals("preventStudentActionOpenQuestion")) {
            message = AppUtils.translate("Submit an answer to check off this task");
        } else if (type.equals("preventStudentActionAssignment")) {
            message = AppUtils.translate("Upload a home assignment to check off this task");
        } else {
            message = AppUtils.translate("Changes are not accepted after trainer has checked off the task");
        }

        new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .build()
                .show(getChildFragmentManager(), type);
    }

    @Override
    public void onSigned() {
        // Reloads the whole OJT result, which rebinds the list through handleTaskState so the new
        // signature state shows.
        viewModel.loadOjt();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Scoped to the activity, so this fragment shares the instance whose job id, type, title
        // and trainee were set elsewhere. It must exist before onCreate, because updateReceiver
        // and onCreateView both use it.
        viewModel = new ViewModelProvider(requireActivity()).get(JobTrainingCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the receiver lives from create to destroy
        // rather than only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update-ojt"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_training_card, null);

        // Observers tied to the view lifecycle deliver only once the view is started. That happens
        // after initViews and the adapter creation below, so the handlers can rely on both.
        viewModel.ojtLiveData.observe(getViewLifecycleOwner(), this::handleTaskState);
        viewModel.taskUpdates.observe(getViewLifecycleOwner(), this::handleTrainerUpdate);
        viewModel.courseUpdates.observe(getViewLifecycleOwner(), this::handleCourseUpdate);

        initViews(view);

        taskAdapter = new TasksAdapter();
        courseAdapter = new CoursesAdapter();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the download target under the keys "url" and "filename".
        outState.putString("url", this.url);
        outState.putString("filename", this.filename);
    }
}
