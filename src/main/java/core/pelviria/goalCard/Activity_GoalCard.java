/*
 * Shows one goal's card: a header with title, photo and archived label, over a tabbed pager, all
 * driven by GoalCardViewModel. onCreate reads the goal id, user id, view type, title and user name
 * from the launching intent or from saved state, hands them to the view model, observes its
 * results, builds the views and then requests the goal. Observer methods update the header,
 * refresh the pager, or send local broadcasts keyed by goal id so goal lists can update; some of
 * them also finish the activity. Photo changes go from the permission check through the image
 * picker to a DownloadManager upload whose completion asks the view model to save the uploaded
 * key.
 */
package core.pelviria.goalCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import categories.AssignmentItem;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.RoundedImageView;
import core.pelviria.utils.PelviriaActivity;

import ee.Goal;

import goals.network.DeleteGoalResult;
import goals.GoalFlag;
import goals.GoalPhoto;
import goals.GoalProgressResult;
import goals.network.GoalsResponse;
import goals.network.TaskPage;

import java.io.File;

import miraro.pelviria.R;

/**
 * Listens to page changes to start lazy tab loads, receives upload callbacks for photo transfers,
 * and passes itself to the pager adapter as the fragment listener.
 */
public class Activity_GoalCard extends PelviriaActivity implements ViewPager.OnPageChangeListener, DownloadManager.UploadCallback, GoalCardFragment.Listener {

    private GoalCardViewModel viewModel;
    private long goalId;
    private long userId;
    private String viewType;
    private String goalTitle;
    private String userName;
    private boolean isTwoPane;
    private ViewPager viewPager;
    private GoalPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView archivedLabel;
    private RelativeLayout headerLayout;
    /**
     * Set once the status result or the list result has arrived; after that, onPageSelected stops
     * asking the view model for that data again.
     */
    private boolean hasGoalUpdate;
    private boolean hasTabUpdate;
    private RoundedImageView goalPhoto;
    private ProgressBar progressBar;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity starts; a grant opens the image picker.
     */
    private ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onStoragePermissionResult);

    ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImagePicked);

    /**
     * Registered in onCreate and unregistered in onDestroy, so reload requests arrive only while
     * this card exists.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long reloadId = intent.getExtras().getLong("goal_id", 0L);
            // A reload runs only when the broadcast's goal id matches this card's goal id; a
            // missing id reads as 0.
            if (goalId == reloadId) {
                viewModel.loadGoal();
            }
        }
    };

    /**
     * Handles the photo result that follows savePhoto. The progress bar is hidden even when there
     * is no usable URL; a URL that is empty or the text "null" is ignored, and any other URL is
     * shown and broadcast.
     */
    private void loadGoalPhoto(GoalPhoto photo) {
        progressBar.setVisibility(View.GONE);
        if (photo != null) {
            if (!photo.getUrl().equalsIgnoreCase("") && !photo.getUrl().equalsIgnoreCase("null")) {
                Picasso.get().load(photo.getUrl()).into(goalPhoto);
                broadcastPhotoUpdated(photo.getUrl());
            }
        }
    }

    /**
     * Loading is cleared first either way. The activity closes only for a non-null result with
     * status 0 whose goal id matches this card; anything else shows an error and keeps the card
     * open.
     */
    private void handleDeleteGoalResult(DeleteGoalResult deleteGoal) {
        viewModel.getLoading().postValue(false);
        if (!(deleteGoal != null && deleteGoal.getStatus() == 0 && goalId == deleteGoal.getGoalId())) {
            AppUtils.showError(this);
            return;
        }

        notifyGoalDeletedAndFinish();
    }

    /**
     * Skips responses already marked handled. For the rest, only status 0 with a matching goal id
     * counts as success, which broadcasts the update and finishes the card.
     */
    private void handleGoalStatusResult(GoalsResponse statusData) {
        if (statusData.isHandled()) {
            return;
        }
        if (!(statusData.getStatus() == 0 && goalId == statusData.getGoalId())) {
            AppUtils.showError(this);
            return;
        }

        notifyGoalsListUpdated();
    }

    /**
     * Same rule as handleGoalStatusResult, applied to the open-goals result.
     */
    private void handleGoalResult(GoalsResponse goalData) {
        if (goalData.isHandled()) {
            return;
        }
        if (!(goalData.getStatus() == 0 && goalId == goalData.getGoalId())) {
            AppUtils.showError(this);
            return;
        }

        notifyGoalsListUpdated();
    }

    /**
     * The type is checked together with the file name's extension before any transfer starts; this
     * activity is the callback, so progress, completion and cancellation come back to the methods
     * below.
     */
    private void uploadFile(File photoFile) {
        String type = FilePickerUtils.getFileType(photoFile);
        if (FilePickerUtils.isSupportedType(type, files.PathUtils.getExtension(photoFile.getName()))) {
            DownloadManager.getInstance().upload(photoFile, photoFile.getName(), 2, false, false, this);
        } else {
            AppUtils.showMessage(this, AppUtils.translate("File type not supported"));
        }
    }

    /**
     * FileUriTask delivers the resolved file here; posting to the main looper makes the upload
     * start and any message run on the main thread, whichever thread the task called back on.
     */
    private void runUploadOnMainThread(File photoFile) {
        new Handler(getMainLooper()).post(() -> uploadFile(photoFile));
    }

    private void launchImagePicker() {
        FilePickerUtils.launchPicker(imagePickerLauncher);
    }

    /**
     * Besides broadcasting, closes the card, so this runs only after a confirmed success.
     */
    private void notifyGoalsListUpdated() {
        Intent intent = new Intent("updateGoalsList");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void notifyGoalDeletedAndFinish() {
        Intent intent = new Intent("updateGoalsListAfterDeleteGoal");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Unlike the two broadcasts above, this one leaves the card open.
     */
    private void broadcastPhotoUpdated(String photoUrl) {
        Intent intent = new Intent("updateGoalsListAfterUpdateImage");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putString("goalPhoto", photoUrl);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastProgressUpdated(long updatedStatus) {
        Intent intent = new Intent("updateGoalsListAfterUpdateStatus");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putLong("progress_value", updatedStatus);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The placeholder depends on the goal type, compared case-insensitively: "organizational"
     * picks the organizational drawable, any unknown type keeps the default. setupViewPager has
     * already built the adapter with both flags false, so a loaded goal normally takes the refresh
     * branch to pass its real editable and deletable flags. A null goal shows an error and hides
     * the header with INVISIBLE, which keeps its space in the layout.
     */
    private void showGoal(Goal goal) {
        if (goal != null) {
            headerLayout.setVisibility(View.VISIBLE);
            titleView.setText(goal.getTitle());
            int defaultDrawable = R.drawable.DRAWABLE_DEFAULT;
            if (goal.getType().equalsIgnoreCase("Organizational")) {
                defaultDrawable = R.drawable.DRAWABLE_ORGANIZATIONAL;
            } else if (goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                defaultDrawable = R.drawable.DRAWABLE_ASSIGNED_BY_SUPERVISOR;
            }

            if (!"".equalsIgnoreCase(goal.getImageUrl())) {
                Picasso.get().load(goal.getImageUrl()).placeholder(defaultDrawable).into(goalPhoto);
            } else {
                Drawable icon = ContextCompat.getDrawable(this, defaultDrawable);
                goalPhoto.setImageDrawable(icon);
            }

            if (goal.isArchived()) {
                archivedLabel.setText(AppUtils.translate("Archived"));
                archivedLabel.setVisibility(View.VISIBLE);
            } else {
                archivedLabel.setVisibility(View.GONE);
            }

            if (pagerAdapter == null) {
                pagerAdapter = new GoalPagerAdapter(this, getSupportFragmentManager(), isTwoPane, goal.isEditable(), goal.isDeletable(), this);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.refresh(goal.isEditable(), goal.isDeletable());
            }
        } else {
            AppUtils.showError(this);
            headerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null URI from the picker means no file, so an error is shown instead of starting the task.
     */
    private void handlePickedImage(Uri data) {
        if (data != null) {
            new FilePickerUtils.FileUriTask(this, data,
                    this::runUploadOnMainThread).execute();
        } else {
            AppUtils.showError(this);
        }
    }

    /**
     * The offscreen limit keeps up to three pages on each side of the current one alive, so moving
     * between tabs does not rebuild their fragments; the tabs take their titles from the adapter.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.VIEW_PAGER);
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        if (pagerAdapter == null) {
            pagerAdapter = new GoalPagerAdapter(this, getSupportFragmentManager(), isTwoPane, false, false, this);
            viewPager.setAdapter(pagerAdapter);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
        tabLayout = findViewById(R.id.TAB_LAYOUT);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Two-pane mode is detected by the layout variant containing that view. Here hasTabUpdate is
     * still false, so in two-pane mode the list always loads at once, because that mode has no tab
     * whose selection loads it.
     */
    private void setupViews() {
        setToolbarTitle(AppUtils.translate("Goal"));
        isTwoPane = findViewById(R.id.IS_TWO_PANE_VIEW) != null;
        headerLayout = findViewById(R.id.HEADER_LAYOUT);
        goalPhoto = findViewById(R.id.GOAL_PHOTO);
        progressBar = findViewById(R.id.PROGRESS_BAR);
        titleView = findViewById(R.id.TITLE);
        titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
        titleView.setText(goalTitle);
        archivedLabel = findViewById(R.id.ARCHIVED_LABEL);
        if (isTwoPane && !hasTabUpdate) {
            viewModel.loadList(0, null);
        }
        setupViewPager();
    }

    private void onStoragePermissionResult(Boolean granted) {
        if (granted) {
            launchImagePicker();
        }
    }

    private void onImagePicked(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null) {
            handlePickedImage(activityResult.getData().getData());
        }
    }

    /**
     * Clears the loading state before drawing, so a null goal still ends the loading.
     */
    private void onGoalLoaded(Goal data) {
        viewModel.getLoading().postValue(false);
        showGoal(data);
    }

    /**
     * Only the arrival of a result matters, not its content.
     */
    private void onGoalFlagged(GoalFlag unused) {
        hasGoalUpdate = true;
    }

    private void onTabFlagged(TaskPage unused) {
        hasTabUpdate = true;
    }

    /**
     * Loading is cleared even for a null result; only a non-null result broadcasts its progress.
     */
    private void onProgressUpdated(GoalProgressResult progressData) {
        viewModel.getLoading().postValue(false);
        if (progressData != null) {
            broadcastProgressUpdated(progressData.getProgress());
        }
    }

    @Override
    public void onTransferCanceled(AssignmentItem assignmentItem) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * When checkPermission reports true the picker opens at once; otherwise the picker opens only
     * from onStoragePermissionResult, when the launcher passed in reports a grant.
     */
    @Override
    public void onStoragePermissionNeeded() {
        if (PermissionUtils.checkPermission(this,
                storagePermissionLauncher, 7)) {
            launchImagePicker();
        }
    }

    @Override
    public void onStateChanged2(AssignmentItem assignmentItem, TransferState transferState) {

    }

    /**
     * Saving the uploaded key produces the photo result that loadGoalPhoto shows and broadcasts.
     */
    @Override
    public void onTransferCompleted(AssignmentItem assignmentItem) {
        viewModel.savePhoto(assignmentItem.getKey(), goalId);
    }

    /**
     * Each progress report also makes the bar visible; loadGoalPhoto or a cancellation hides it
     * again.
     */
    @Override
    public void onProgress(AssignmentItem assignmentItem) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(assignmentItem.getProgress());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Tab indexes differ by layout. In two-pane mode page 1 requests the status; in single-pane
     * mode page 1 reloads the list and page 2 requests the status. For example, in single-pane
     * mode, selecting page 2 twice before any status result arrives sends two requests, and once
     * the result has set hasGoalUpdate none are sent.
     */
    @Override
    public void onPageSelected(int i) {
        if (isTwoPane) {
            switch (i) {
                case 1:
                    if (!hasGoalUpdate) {
                        viewModel.updateStatus(0, true);
                    }
            }
        } else {
            switch (i) {
                case 1:
                    if (!hasTabUpdate) {
                        viewModel.reloadList(0, null);
                    }
                    break;
                case 2:
                    if (!hasGoalUpdate) {
                        viewModel.updateStatus(0, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The view model must exist before setupViews, which may call loadList, and it must hold the
     * ids before loadGoal runs at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ACTIVITY_GOAL_CARD);

        viewModel = new ViewModelProvider(this).get(GoalCardViewModel.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("reloadGoal"));
        // A fresh launch reads the intent; a recreated activity reads the values saved by
        // onSaveInstanceState under the same keys, each defaulting to 0 or an empty string.
        if (savedInstanceState == null) {
            goalId = getIntent().getExtras().getLong("goal_id", 0L);
            userId = getIntent().getExtras().getLong("user_id", 0L);
            viewType = getIntent().getExtras().getString("view_type", "");
            goalTitle = getIntent().getExtras().getString("goal_title", "");
            userName = getIntent().getExtras().getString("user_name", "");
        } else {
            goalId = savedInstanceState.getLong("goal_id", 0L);
            userId = savedInstanceState.getLong("user_id", 0L);
            viewType = savedInstanceState.getString("view_type", "");
            goalTitle = savedInstanceState.getString("goal_title", "");
            userName = savedInstanceState.getString("user_name", "");
        }

        // Both flags start false after recreation too, so tab data is requested again on the next
        // tab selection.
        hasGoalUpdate = false;
        hasTabUpdate = false;

        viewModel.setUserId(userId);
        viewModel.setViewType(viewType);
        viewModel.setGoalId(goalId);

        viewModel.getGoalResult().observe(this, this::onGoalLoaded);
        viewModel.getStatusResult().observe(this, this::onGoalFlagged);
        viewModel.getListResult().observe(this, this::onTabFlagged);
        viewModel.getFeedbackResult().observe(this, this::onProgressUpdated);
        viewModel.getPhotoResult().observe(this, this::loadGoalPhoto);
        viewModel.getDeleteGoalResult().observe(this, this::handleDeleteGoalResult);
        viewModel.closedGoals.observe(this, this::handleGoalStatusResult);
        viewModel.openGoals.observe(this, this::handleGoalResult);

        setupViews();
        viewModel.loadGoal();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    /**
     * Stores the same five keys that onCreate reads back when savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("goal_id", goalId);
        outState.putLong("user_id", userId);
        outState.putString("view_type", viewType);
        outState.putString("goal_title", goalTitle);
        outState.putString("user_name", userName);
    }
}
