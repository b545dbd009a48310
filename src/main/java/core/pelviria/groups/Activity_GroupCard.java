/*
 * Shows one group's card: a header with logo, name and owner, a join button, and a tabbed pager.
 * From it the user can join, leave, delete or edit the group, or replace its logo. Background
 * tasks report through the listener methods here, which update the shared group field and re-bind
 * views through bindGroupData and setupPager. Local broadcasts feed this screen with group and
 * member refreshes and tell other screens what changed. Logo upload runs as a chain: option
 * dialog, permission launchers, camera or gallery, crop, file resolution, upload, then linking the
 * uploaded key to the group.
 */
package core.pelviria.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import adapters.GroupPagerAdapter;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.DownloadManager;
import miraro.pelviria.R;
import categories.AssignmentItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements every listener so tasks, dialogs, pager fragments and the upload manager can all
 * report back to this one screen.
 */
public class Activity_GroupCard extends PelviriaActivity implements RefreshListener,
        GroupCardListener, GroupTabFragment.MembersListener, MembersFragment.Listener, TransferRecord.OptionsListener,
        GroupActionListener, AlertDialogFragment.AlertClickListener,
        GroupDialogs.Listener, DownloadManager.UploadCallback {
    /**
     * Tag and target id of the confirm dialog for the irreversible menu actions; onAlertClick
     * reads its int data to choose between delete and leave.
     */
    private static final String ALERT_TAG = "PelviriaAlertDialogFragment";
    /**
     * Stored in pendingAction before the logo picker opens, then handed on to the upload call.
     */
    private static final String TOKEN_UPLOAD_LOGO = "uploadLogo";
    /**
     * Tag of the remove-logo confirm dialog; a confirmed click starts RemoveLogoTask.
     */
    private static final String TOKEN_DELETE_TAG = "deleteDialog";
    /**
     * Broadcast action that makes the card fetch group info again.
     */
    private static final String ACTION_UPDATE_GROUP_INFO = "updateGroupCard";
    /**
     * Broadcast action whose newGroup extra carries a replacement GroupModel.
     */
    private static final String ACTION_UPDATE_GROUP_CARD = "refreshGroupCard";

    /**
     * Current group model, shared by the callbacks and saved in onSaveInstanceState so it survives
     * recreation.
     */
    private GroupModel group;
    private View actionView;
    private ImageView logoView;
    private ImageView coverView;
    private TextView nameView;
    private TextView ownerView;
    private RelativeLayout joinLayout;
    private Button joinButton;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private GroupPagerAdapter pagerAdapter;
    /**
     * Taken from the launch extras and only passed through to the pager adapter.
     */
    private int academyId;
    /**
     * Set by onEditAccessChanged; passed to setupPager as the showWebinars flag and to each member
     * list request.
     */
    private boolean isAccepted;
    /**
     * Set by onEditStateChanged and read only when the adapter is rebuilt, so a change shows after
     * the next setupPager call.
     */
    private boolean canEdit;
    /**
     * Holds the upload token given to the upload manager; it is set only when the logo menu item
     * is chosen.
     */
    private String pendingAction;
    /**
     * Target URI of a camera capture; saved across recreation because the crop step reads it after
     * the camera returns.
     */
    private Uri photoUri;

    // The button tag holds the join action: -1 cancel request, 0 request to join, 1 join now
    private final View.OnClickListener actionClickListener = v -> {
        // Stays disabled until onGroupEdited sets it enabled again, so repeated taps cannot start
        // overlapping join tasks.
        joinButton.setEnabled(false);
        // The int tag is the value updateJoinButton stored, so the action sent matches the label
        // the user saw.
        new JoinGroupTask(Activity_GroupCard.this, Activity_GroupCard.this, (int) v.getTag(), group.getInfo().getId())
                .execute();
    };

    /**
     * Registered under both update actions: an info update triggers a fresh fetch, while a card
     * update swaps in the broadcast model.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_UPDATE_GROUP_INFO)) {
                loadGroupInfo();
            } else {
                // The member list already held is set on the incoming model, so a card refresh
                // keeps the members that were loaded.
                GroupModel updated = (GroupModel) intent.getSerializableExtra("newGroup");
                ArrayList members = group.getMembers();
                group = updated;
                group.setMembers(members);
                group.setChanged(true);
                bindGroupData();
            }
        }
    };
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads member page 0 only when the refresh extra is true; a missing extra counts as
            // false.
            if (intent.getBooleanExtra("refresh", false)) {
                loadMemberList();
            }
        }
    };

    /**
     * The launchers are field initializers because registerForActivityResult must run before the
     * activity is started. This one serves the first camera permission check, made from option 0.
     */
    private ActivityResultLauncher<String> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onCameraPermissionResult);
    /**
     * Serves the second camera check, made in requestCameraPermission; a grant opens the camera
     * directly.
     */
    private ActivityResultLauncher<String> cameraLauncherPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onCameraLaunchResult);
    /**
     * A granted gallery permission opens the image picker.
     */
    private ActivityResultLauncher<String> galleryPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onGalleryPermissionResult);

    /**
     * Created enabled so it intercepts back from the first press.
     */
    private final OnBackPressedCallback backCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Cancels transfers under the editGroup string, the same one uploadLogoFile
                    // passes, so no logo upload outlives the screen.
                    DownloadManager.getInstance().cancelBySource("editGroup");
                    // Disabling first lets the re-dispatched press reach the default handler and
                    // close the screen; left enabled, the dispatch would land in this callback
                    // again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityGroupCard);
        // Tying the callback to this activity removes it automatically when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // One receiver under two filters; the single unregister call in onDestroy removes both
        // registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE_GROUP_INFO));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE_GROUP_CARD));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refreshMemberList"));

        // Saved state wins so changes made since launch survive recreation; on first start the
        // values come from the intent extras.
        Bundle source = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        group = (GroupModel) source.getSerializable("group");
        academyId = source.getInt("acadId");
        // Null unless a camera capture had been started before a recreation.
        photoUri = source.getParcelable("photoPath");

        joinLayout = findViewById(R.id.joinLayout);
        joinButton = findViewById(R.id.joinButton);
        joinButton.setTypeface(AppUtils.typeface);
        logoView = findViewById(R.id.groupLogo);
        nameView = findViewById(R.id.groupName);
        nameView.setTypeface(AppUtils.typeface);
        ownerView = findViewById(R.id.groupOwner);
        ownerView.setTypeface(AppUtils.typeface);
        actionView = findViewById(R.id.groupOptions);
        coverView = findViewById(R.id.groupCover);
        progressBar = findViewById(R.id.uploadProgress);

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabs = findViewById(R.id.tabLayout);
        tabs.setupWithViewPager(viewPager);

        // Taps do nothing while the model has no settings, since the options dialog is built from
        // them.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null && group.getSettings() != null) {
                    TransferRecord.newOptionsDialog(group.getSettings())
                            .show(getSupportFragmentManager(), "Dialog_GroupOptions");
                }
            }
        });

        setToolbarTitle(AppUtils.translate("Groups"));
        // Binds the model that arrived with the intent so the screen is not blank while fresh data
        // loads.
        bindGroupData();
        // Hides the join bar that setupPager just set from possibly stale membership; the next
        // bind sets its visibility again.
        joinLayout.setVisibility(View.GONE);
        loadGroupInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receivers stops broadcasts from reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar up goes through the dispatcher, so backCallback also cancels logo uploads.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys onCreate reads back when restoring.
        outState.putSerializable("group", group);
        outState.putInt("acadId", academyId);
        outState.putParcelable("photoPath", photoUri);
    }

    @Override
    public void onTransferCanceled(AssignmentItem item) {
        // Hidden and zeroed so the next upload starts from an empty bar.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    @Override
    public void onEditAccessChanged(boolean accepted) {
        // Stored first because setupPager and loadMemberList both read the field.
        this.isAccepted = accepted;
        setupPager(isAccepted);
        this.loadMemberList();
    }

    @Override
    public void onLogoRemoved() {
        // Clearing the URL stops bindGroupData from loading the old logo and tells the picker the
        // group has no logo.
        group.getInfo().setLogoUrl(null);
        logoView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.groupLogoPlaceholder));
    }

    @Override
    public void onTransferCompleted(AssignmentItem item) {
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        // Once the file has uploaded, the uploaded file's key is linked to the group as its logo.
        startTask(new UpdateLogoTask(this, group.getInfo().getId(), item.getKey()).execute());
    }

    @Override
    public void onProgress(AssignmentItem item) {
        // Each progress event shows the bar again, since it was hidden when the last transfer
        // ended.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(item.getProgress());
    }

    @Override
    public void onMembersUpdated(ArrayList updated) {
        // Members report the size of the updated list and non-members the group's stored count;
        // for example, a member whose refreshed list holds 12 people broadcasts 12.
        Intent updateIntent = new Intent("updateMemberNumber");
        updateIntent.putExtra("size", group.getInfo().isMember() ? updated.size() : group.getInfo().getMemberCount());
        updateIntent.putExtra("groupId", group.getInfo().getId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
        group.setMembers(updated);
        group.setChanged(true);
        // Rebuilds the adapter so the tabs are created from the new member list.
        setupPager(isAccepted);
    }

    @Override
    public void onMembersLoaded(ArrayList result) {
        // A null result is ignored.
        if (result == null) return;
        // Page index 1 is treated as the members tab; when getItemAt returns null, the loaded list
        // is dropped.
        if (pagerAdapter.getItemAt(viewPager, 1) != null) {
            ((MembersFragment) pagerAdapter.getItemAt(viewPager, 1)).showMembers(result);
        }
    }

    @Override
    public void onImageError(String code) {
        // The two resolution codes get fixed messages; the minimum matches the 320 x 190 size the
        // crop step requests. Any other code, or an empty one, shows the generic error.
        if (!TextUtils.isEmpty(code)) {
            if ("min_resolution".equals(code))
                AppUtils.showToast(this, "Image must be at least 320 x 190");
            else if ("max_resolution".equals(code))
                AppUtils.showToast(this, "Image must not exceed 1920 x 1280");
            else AppUtils.showGenericError(this);
        } else AppUtils.showGenericError(this);
    }

    @Override
    public void onLogoUploaded(String logoUrl) {
        // The URL is saved on the model and broadcast as updateGroup before the image loads, so
        // other screens pick up the same logo.
        ImageView image = logoView;
        this.group.getInfo().setLogoUrl(logoUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updateGroup").putExtra("groupData", this.group.getInfo()));
        Picasso.get().load(logoUrl).into(image);
    }

    @Override
    public void onAlertClick(String tag, boolean confirmed, Serializable data) {
        // Cancel clicks on either dialog do nothing.
        if (!confirmed) return;
        switch (tag) {
            case TOKEN_DELETE_TAG:
                startTask(new RemoveLogoTask(this, this.group.getInfo().getId()).execute());
                break;
            case ALERT_TAG:
                // Data is the menu id passed to showDeleteConfirm: 5 deletes the group and 4
                // leaves it. For example, menu item 4 followed by OK starts LeaveGroupTask.
                int code = (Integer) data;
                if (code == 5) new DeleteGroupTask(this, this.group.getInfo().getId(), this).execute();
                else if (code == 4) new LeaveGroupTask(this, this, this.group.getInfo().getId()).execute();
                break;
        }
    }

    @Override
    public void onGroupEdited(boolean success, int action, GroupInfo updated) {
        // A failed edit returns before any UI change, including the re-enabling of the join
        // button.
        if (!success) return;
        // New info replaces the model's info, is re-bound and is broadcast as updateGroup.
        if (updated != null) {
            group.setGroupInfo(updated);
            group.setChanged(true);
            bindGroupData();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updateGroup").putExtra("groupData", updated));
        }
        joinButton.setEnabled(true);
        // Action 1, the join-now tag, hides the join bar; other actions only relabel the button
        // from the current pending and invited flags.
        if (action == 1) joinLayout.setVisibility(View.GONE);
        else updateJoinButton();
        // Refetches after every successful edit so membership and settings come from the server.
        loadGroupInfo();
    }

    @Override
    public void onMembersRefreshRequested() {
        loadMemberList();
    }

    @Override
    public void onMembersPageRequested(int page) {
        // Loads the requested page, whereas loadMemberList always asks for page 0.
        new MemberListTask(this, this, group.getInfo().getId(), page, isAccepted).execute();
    }

    @Override
    public void onGroupReceived(GroupModel received) {
        // The fetched model replaces the local one whole; loadMemberList then fetches the members
        // again.
        this.group = received;
        // The updateGroup broadcast is sent only when the user is a member.
        if (received.getInfo().isMember()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("updateGroup").putExtra("groupData", received.getInfo()));
        }
        bindGroupData();
        loadMemberList();
    }

    @Override
    public void onGroupLeft(boolean success, GroupInfo info, boolean leaving) {
        if (!success) return;
        // An admin or moderator who leaves stays on the card as a non-member, with the join bar
        // shown and info refetched. Any other successful result is handled like a deletion: a
        // deleteGroup broadcast, then the screen closes.
        if (leaving && (info.isAdmin() || info.isModerator())) {
            group.setGroupInfo(info);
            updateJoinButton();
            joinLayout.setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("leftGroup").putExtra("groupId", info.getId()));
            loadGroupInfo();
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("deleteGroup").putExtra("groupId", info.getId()));
            finish();
        }
    }

    @Override
    public void onGroupDeleted(boolean success, int id) {
        if (!success) return;
        // Other screens are told which group id to drop before this screen closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("deleteGroup").putExtra("groupId", id));
        finish();
    }

    @Override
    public void onEditStateChanged(boolean allowed) {
        // Takes effect the next time setupPager builds the adapter.
        this.canEdit = allowed;
    }

    @Override
    public void onOptionSelected(int option) {
        // Option 0 takes a photo, 1 picks from the gallery and 2 removes the logo.
        switch (option) {
            case 0:
                // When the check with 8 passes, requestCameraPermission runs a second check with 7
                // before the camera opens.
                if (PermissionUtils.checkPermission(this, cameraPermissionLauncher, 8)) {
                    requestCameraPermission();
                }
                break;
            case 1:
                if (PermissionUtils.checkPermission(this, galleryPermissionLauncher, 7)) {
                    launchGallery();
                }
                break;
            case 2:
                String message = AppUtils.translate("Remove logo image from group?");
                // The confirmation reaches onAlertClick under TOKEN_DELETE_TAG, which starts
                // RemoveLogoTask; the option number set as data is not read there.
                new AlertDialogFragment.Builder()
                        .setTargetId(TOKEN_DELETE_TAG)
                        .setMessage(message)
                        .setOkText(AppUtils.translate("Yes"))
                        .setCancelText(AppUtils.translate("No"))
                        .setData(option)
                        .build()
                        .show(getSupportFragmentManager(), TOKEN_DELETE_TAG);
                break;
        }
    }

    @Override
    public void onMenuItemSelected(int menuId) {
        // Menu ids without a case do nothing.
        switch (menuId) {
            case 0:
                Intent i = new Intent(this, Activity_EditGroup.class);
                i.putExtra("isCreate", false);
                i.putExtra("groupId", group.getInfo().getId());
                // The edit screen gets only the group id, not the model.
                startActivity(i);
                break;
            case 1:
                // Recorded before the picker opens so the eventual upload carries this token.
                pendingAction = TOKEN_UPLOAD_LOGO;
                showLogoPicker();
                break;
            // Ids 4 and 5 share one confirm dialog; the id travels as its data and onAlertClick
            // uses it to choose leave or delete.
            case 4:
                showDeleteConfirm(menuId);
                break;
            case 5:
                showDeleteConfirm(menuId);
                break;
            case 6:
                Intent pending = new Intent(this, Activity_PendingRequests.class);
                pending.putExtra("groupId", group.getInfo().getId());
                startActivity(pending);
                break;
        }
    }

    @Override
    public void onStateChanged2(AssignmentItem item, TransferState state) {
        // Transfer state changes need no handling here.
    }

    private void loadGroupInfo() {
        // Fetches this group's data by id; the result comes back through the listener methods.
        new GroupInfoTask(this, this, group.getInfo().getId()).execute();
    }

    private void loadMemberList() {
        // Always requests the first page, using the current isAccepted flag.
        new MemberListTask(this, this, group.getInfo().getId(), 0, isAccepted).execute();
    }

    private void bindGroupData() {
        // The button is labelled and tagged before the shared listener is set, so the first tap
        // reads a valid tag.
        updateJoinButton();
        joinButton.setOnClickListener(actionClickListener);
        // With no logo URL, the logo view keeps whatever image it already shows.
        if (!TextUtils.isEmpty(group.getInfo().getLogoUrl()))
            Picasso.get().load(group.getInfo().getLogoUrl()).placeholder(R.drawable.groupLogoPlaceholder).into(logoView);

        nameView.setText(group.getInfo().getName());
        // The owner line is left unchanged when the owner's name is null.
        if (group.getInfo().getOwner().getName() != null)
            ownerView.setText(String.format(AppUtils.translate("Owner: %s"), group.getInfo().getOwner().getName()));

        setupPager(isAccepted);
    }

    private void updateJoinButton() {
        if (group == null) return;
        // Order matters: pending and invited is tested before pending alone. For example,
        // isPending true with isInvited false gives Request to join with tag 0.
        if (group.getInfo().isPending() && group.getInfo().isInvited()) {
            joinButton.setText(AppUtils.translate("Cancel request"));
            joinButton.setTag(-1);
        } else if (group.getInfo().isPending()) {
            joinButton.setText(AppUtils.translate("Request to join"));
            joinButton.setTag(0);
        } else {
            joinButton.setText(AppUtils.translate("Join now"));
            joinButton.setTag(1);
            // Only the join-now state adds the join icon, at the start of the button.
            Drawable drawable = getResources().getDrawable(R.drawable.joinIcon);
            joinButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    private void setupPager(boolean showWebinars) {
        // Visibility follows membership and the admin role. For example, a non-member who is not
        // an admin sees the join bar but neither the options button nor the cover, while an admin
        // who is not a member sees all three.
        joinLayout.setVisibility(group.getInfo().isMember() ? View.GONE : View.VISIBLE);
        actionView.setVisibility(!group.getInfo().isMember() && !group.getInfo().isAdmin() ? View.GONE : View.VISIBLE);
        coverView.setVisibility(group.getInfo().isMember() || group.getInfo().isAdmin() ? View.VISIBLE : View.GONE);

        // A new adapter is built on every call so canEdit, the tab flags and the settings
        // permissions take effect; each permission is false while settings are null.
        pagerAdapter = new GroupPagerAdapter(
                this,
                getSupportFragmentManager(),
                group,
                canEdit,
                group.getSettings() != null && group.getSettings().canPost(),
                group.getSettings() != null && group.getSettings().canInvite(),
                group.getSettings() != null && group.getSettings().canModerate(),
                group.getInfo().isAdmin(),
                showWebinars,
                academyId
        );
        // The page index is read before the adapter swap and restored after it, so a rebind does
        // not jump back to the first tab.
        int currentPage = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // Sets the owner line again on every pager rebuild, with the same null check as
        // bindGroupData.
        if (group.getInfo().getOwner().getName() != null)
            ownerView.setText(String.format(AppUtils.translate("Owner: %s"), group.getInfo().getOwner().getName()));
    }

    private void showLogoPicker() {
        // The hint dialog is told whether a logo exists and is given the upload terms and size
        // limit.
        showDialogFragment(GroupDialogs.buildLogoHint(
                !TextUtils.isEmpty(group.getInfo().getLogoUrl()),
                AppUtils.translate("By uploading, you certify that you have the right to distribute this image and that it does not violate our Terms of Use."),
                AppUtils.translate("Max file size 4MB")));
    }

    private void showDeleteConfirm(int action) {
        // Data carries the menu id (4 or 5) so that onAlertClick can tell the two actions apart.
        new AlertDialogFragment.Builder()
                .setTargetId(ALERT_TAG)
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(action)
                .build()
                .show(getSupportFragmentManager(), ALERT_TAG);
    }

    private void requestCameraPermission() {
        // Opens the camera when this check passes; otherwise onCameraLaunchResult opens it once
        // permission is granted.
        if (PermissionUtils.checkPermission(this, cameraLauncherPermission, 7))
            launchCamera();
    }

    private void launchCamera() {
        // The returned URI is where the capture is written; handleCameraResult later crops from
        // it.
        photoUri = FilePickerUtils.openCamera(this, cameraLauncher);
    }

    private void launchGallery() {
        FilePickerUtils.openImagePicker(galleryLauncher);
    }

    /**
     * Receives the crop output for both camera and gallery images and routes it to
     * onGalleryPickResult.
     */
    ActivityResultLauncher<Intent> cropLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onGalleryPickResult(result));

    ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleCameraResult(result));
    ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleGalleryResult(result));

    private void cropImage(Uri uri) {
        // FileUriTask turns the URI into a file, and its callback passes both the URI and the file
        // to onImageCropped.
        new FilePickerUtils.FileUriTask(this, uri, file -> onImageCropped(uri, file)).execute();
    }

    private void onCameraPermissionResult(boolean granted) {
        // A grant goes back through requestCameraPermission, which checks again before opening the
        // camera; a denial ends the flow with no message.
        if (granted) requestCameraPermission();
    }

    private void onCameraLaunchResult(boolean granted) {
        if (granted) launchCamera();
    }

    private void onGalleryPermissionResult(boolean granted) {
        if (granted) launchGallery();
    }

    private void onGalleryPickResult(ActivityResult result) {
        // Here the result comes from the crop step, so its data URI is the cropped image.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            cropImage(result.getData().getData());
        }
    }

    private void handleCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Crops to 320 x 190 from the photoUri saved in launchCamera rather than from the
            // returned data.
            FilePickerUtils.startCrop(this, cropLauncher, photoUri, 320, 190);
        }
    }

    private void handleGalleryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // The picked image's URI goes straight to the crop step with the same 320 x 190 size.
            FilePickerUtils.startCrop(this, cropLauncher, result.getData().getData(), 320, 190);
        }
    }

    private void onImageCropped(Uri originalUri, java.io.File cropped) {
        if (cropped != null) {
            // Posting to the main looper runs the type check, toast and upload start on the UI
            // thread, whichever thread the file task reports on.
            Handler handler = new Handler(getMainLooper());
            String fileName = FileNameUtils.sanitizeFileName(cropped.getName());
            // The original URI's path supplies the MIME type; the sanitized crop name supplies the
            // key and its extension.
            String path = FilePickerUtils.getPath(this, originalUri);
            String key = files.PathUtils.getFileName(fileName);
            handler.post(() -> uploadLogoFile(path, key, cropped));
        } else {
            AppUtils.showToast(this, AppUtils.translate("Cropping failed. Please try another app to crop the image"));
        }
    }

    private void uploadLogoFile(String path, String key, java.io.File cropped) {
        // Both the MIME type and the extension must pass the support check before anything is
        // uploaded.
        if (!FilePickerUtils.isSupportedType(files.PathUtils.getMimeType(path), files.PathUtils.getExtension(key))) {
            AppUtils.showToast(this, AppUtils.translate("File type not supported"));
            return;
        }
        String fileName = FileNameUtils.sanitizeFileName(cropped.getName());
        // This activity is the upload callback, so onProgress, onTransferCompleted and
        // onTransferCanceled drive the progress bar and the final logo update. pendingAction and
        // the editGroup string that the back callback cancels by are passed along.
        DownloadManager.getInstance().uploadWithData(
                cropped,
                fileName,
                6,
                false,
                false,
                this,
                pendingAction,
                "editGroup"
        );
    }
}
