/*
 * Composes a post for a group wall, the academy wall or the user's own wall, made of a message, an
 * optional link preview, file attachments, an optional later publishing date and, for one academy,
 * a brand. Picked files are resolved off the main thread, then uploaded through DownloadManager,
 * whose callbacks feed addOrUpdateAttachment. A finished transfer is registered with
 * UploadWallFileTask, and the server's record replaces the local item. A typed URL is debounced
 * and parsed by BookmarkParseTask into a preview kept as the bookmark layout's tag. The shared
 * readyToPost flag and each attachment's progress decide whether the post button is enabled, and
 * sendPost builds its request through buildPostParams.
 */
package core.pelviria.wall;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.stream.Brand;
import app.stream.BrandSelection;
import app.stream.PostWallTask;
import app.stream.StreamPostInfo;
import app.stream.UploadWallFileTask;

import categories.AssignmentItem;

import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AlertDialogFragment;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.BottomSheetHelper;
import core.pelviria.utils.ContentParser;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.DropdownItem;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;
import core.pelviria.utils.PelviriaMentionableEditText;
import core.pelviria.support.UploadAdapter;

import files.PathUtils;
import strings.ExtensionUtils;

import miraro.pelviria.R;

import uploads.UploadResponse;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the upload callback for DownloadManager, the listener for delete and cancel taps in the
 * attachment list, the receiver of alert clicks, bottom-sheet picks and date picks. Each of these
 * routes back into the shared attachment list, the brand fields or publishTime.
 */
public class Activity_NewWallPost extends PelviriaActivity implements DownloadManager.UploadCallback, UploadAdapter.UploadListener,
        AlertDialogFragment.AlertClickListener, BottomSheetHelper.BottomSheetListener, DatePickerFragment.CustomFieldListener {

    /**
     * The launchers are registered in field initializers so they exist before the activity starts,
     * which the Activity Result API requires. Each result is forwarded through a static helper to
     * a private instance method.
     */
    private final ActivityResultLauncher filePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> handleFilePermissionResult(this, granted));
    private final ActivityResultLauncher imagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> handleImagePermissionResult(this, granted));
    /**
     * Launched only from launchImagePicker, which runs once the image permission result reports a
     * grant.
     */
    ActivityResultLauncher imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleImagePickerResult(this, result));
    ActivityResultLauncher filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleFilePickerResult(this, result));

    /**
     * Id of the group, academy or user whose wall receives the post.
     */
    private String theId, theIdParam;
    /**
     * Both fields get the same value in every branch of onCreate: "group", "academy" or "myWall".
     * type scopes the mention field, and wall is sent as the "wall" parameter.
     */
    private String type, wall;
    /**
     * Zero means the post is not for a group. The value comes from the intent on first launch and
     * from the saved state afterwards.
     */
    private int groupId;
    /**
     * isMyWall only affects whether the publishing-date section is shown.
     * groupPostsShouldBeApproved defaults to true when the extra is absent, and for group posts it
     * decides whether success shows the review dialog.
     */
    private boolean isMyWall, groupPostsShouldBeApproved;

    private Application_Pelviria app;
    private TextView messageLabel;
    private TextView attachmentsLabel;
    private TextView optionalLabel;
    private TextView addAttachmentsLabel;
    private LinearLayout attachButton;
    private RecyclerView attachmentList;
    private ProgressBar loadingProgress;
    private UploadAdapter attachmentAdapter;
    /**
     * Holds AssignmentItem objects in display order, matched by getId. Updates replace an item in
     * place rather than moving it.
     */
    private ArrayList attachments;
    private AssignmentItem currentAttachment;
    private Button postButton;
    private PelviriaMentionableEditText messageEditText;
    private EditText urlEditText;
    private RelativeLayout bookmarkLayout, submitOverlay;
    private NestedScrollView scrollView;
    private TextView brandView;
    private ProgressBar brandProgress;
    private RelativeLayout brandLayout;
    private Handler handler;
    private ImageView bookmarkImage;
    private TextView bookmarkTitle;
    private TextView bookmarkDescription;
    /**
     * Set only by bindBrandList. Once it is non-null, onItemSelected treats the bottom sheet's
     * payload as a Brand.
     */
    private ArrayList brands;
    /**
     * Sent as "brandId" only for the one academy that loads brands. It stays null until the
     * server's selected brand matches a listed brand or the user picks one.
     */
    private String brandId;
    private LinearLayout groupOnlyContainer;
    private TextView publishDateLabel;
    private TextView publishDateHint;
    private TextView publishDateView;
    private ImageView clearDateButton;
    /**
     * Milliseconds since the epoch. Zero means post now, which buildPostParams sends as an empty
     * publishingDate.
     */
    private long publishTime;
    /**
     * Debounce deadline for the URL field. Every edit pushes it one second ahead, so only a
     * runnable that fires after the latest deadline acts on the text.
     */
    private long urlCheckTime;
    /**
     * Lower and upper bounds passed to the date picker, computed once in onCreate.
     */
    private long minPublishDate;
    private long maxPublishDate;
    /**
     * Set to false while a URL edit is pending or being parsed. It is set back to true only by
     * setBookmarkShown or BookmarkParseTask.onPostExecute, and while it is false
     * updateSubmitEnabled keeps the post button disabled.
     */
    private boolean readyToPost = true;


    /**
     * Leaving without posting cancels every attachment's transfer. It then returns RESULT_OK
     * without the "new_post" extra that a successful sendPost adds.
     */
    private final OnBackPressedCallback backPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    deleteUploadedFiles();
                    Intent returnIntent = new Intent();
                    Activity_NewWallPost.this.setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wall_post);

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        setToolbarTitle(AppUtils.translate("New Post"));
        setupToolbarNavigation();

        app = (Application_Pelviria) getApplication();
        // On first launch the three values come from the intent. After recreation they come from
        // the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            groupId = getIntent().getIntExtra("groupId", 0);
            isMyWall = getIntent().getBooleanExtra("isMyWall", false);
            groupPostsShouldBeApproved = getIntent().getBooleanExtra("groupPostsShouldBeApproved", true);
        } else {
            groupId = savedInstanceState.getInt("groupId");
            isMyWall = savedInstanceState.getBoolean("isMyWall");
            groupPostsShouldBeApproved = savedInstanceState.getBoolean("groupPostsShouldBeApproved", true);
        }
        // A group takes precedence over the academy, and the academy over the user's own wall.
        // Example: groupId 12 gives theId "12" and theIdParam "&theId=12". With no group and
        // academy id 0, the stored "userid" preference is used, or "0" if it is missing.
        if (groupId != 0) {
            type = "group";
            theIdParam = "&theId=" + groupId;
            theId = groupId + "";
            wall = "group";

        } else if (app.getAcademy().getId() > 0) {
            type = "academy";
            theIdParam = "&theId=" + app.getAcademy().getId();
            theId = app.getAcademy().getId() + "";
            wall = "academy";

        } else {
            type = "myWall";
            theIdParam = "&theId=" + AppUtils.getPrefs(Activity_NewWallPost.this).getString("userid", "0");
            theId = AppUtils.getPrefs(Activity_NewWallPost.this).getString("userid", "0");
            wall = "myWall";

        }

        // Created on the main thread. Its delayed runnables touch views directly when they
        // debounce URL edits.
        handler = new Handler();
        attachments = new ArrayList();
        currentAttachment = new AssignmentItem();

        scrollView = findViewById(R.id.scroll_view);

        messageLabel = findViewById(R.id.message_label);
        messageLabel.setText(AppUtils.translate("Message"));
        attachmentsLabel = findViewById(R.id.attachments_label);
        attachmentsLabel.setText(AppUtils.translate("Attachments"));
        optionalLabel = findViewById(R.id.optional_label);
        optionalLabel.setText(AppUtils.translate("Optional"));
        addAttachmentsLabel = findViewById(R.id.add_attachments_label);
        addAttachmentsLabel.setText(AppUtils.translate("Add Attachments"));

        attachButton = findViewById(R.id.attach_button);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFile();
            }
        });
        attachmentList = findViewById(R.id.attachment_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        attachmentList.setLayoutManager(mLayoutManager);

        attachmentAdapter = new UploadAdapter(this);
        attachmentList.setAdapter(attachmentAdapter);

        bookmarkLayout = findViewById(R.id.bookmark_layout);
        loadingProgress = findViewById(R.id.bookmark_progress);
        bookmarkImage = findViewById(R.id.bookmark_image);
        bookmarkTitle = findViewById(R.id.bookmark_title);
        bookmarkDescription = findViewById(R.id.bookmark_description);

        submitOverlay = findViewById(R.id.post_progress_layout);

        messageEditText = findViewById(R.id.message_edit_text);
        // Mentions are scoped to the group when there is one, otherwise to the current academy id.
        messageEditText.initialize(this, type, groupId == 0 ? Application_Pelviria.getInstance().getAcademy().getId() : groupId, messageEditText, false);
        messageEditText.setHint(AppUtils.translate("Write here…"));

        urlEditText = findViewById(R.id.url_edit_text);
        urlEditText.setHint(AppUtils.translate("Add URL"));
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Example: edits at 0 ms and 400 ms set deadlines of 1000 ms and 1400 ms. The
                // first runnable fires near 1000 ms, before the 1400 ms deadline, so it only
                // disables posting. The second, firing after its deadline, parses the URL or hides
                // the preview.
                urlCheckTime = System.currentTimeMillis() + 1000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Every scheduled run disables posting, including runs that fail the
                        // deadline check. Posting comes back when setBookmarkShown runs or the
                        // parse task finishes.
                        postButton.setEnabled(false);
                        readyToPost = false;

                        if (System.currentTimeMillis() > urlCheckTime) {
                            // The trimmed text must match the platform's web URL pattern. Anything
                            // else, including empty text, hides and clears the preview, which also
                            // restores readyToPost.
                            if (android.util.Patterns.WEB_URL.matcher(editable.toString().trim()).matches()) {
                                parseUrl(editable.toString().trim());
                            } else {
                                setBookmarkShown(false);
                            }
                        }
                    }
                }, 1000);

            }
        });

        postButton = findViewById(R.id.post_button);
        postButton.setText(AppUtils.translate("Post"));
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content means a non-empty message, a stored preview or at least one attachment.
                // The else branch repeats that test, so the alert appears whenever none of them is
                // present.
                if (hasAnyContent()) {
                    sendPost();
                } else {
                    if (messageEditText.getText().toString().equals("") && bookmarkLayout.getTag() == null && attachments != null && attachments.isEmpty()) {
                        AlertDialogFragment alertDialog = new AlertDialogFragment.Builder().setTargetId("empty_fields").setMessage(AppUtils.translate("You must fill in at least one optional field")).setOkText(AppUtils.translate("OK")).build();
                        showDialogFragment(alertDialog);
                    }
                }

            }
        });

        brandView = findViewById(R.id.brand_text);
        brandProgress = findViewById(R.id.brand_progress);
        brandLayout = findViewById(R.id.brand_layout);
        brandView.setVisibility(View.GONE);

        groupOnlyContainer = findViewById(R.id.publish_date_layout);
        // Scheduling a publishing date is offered only for a group post that is not on the user's
        // own wall.
        groupOnlyContainer.setVisibility((groupId != 0 && !isMyWall) ? View.VISIBLE : View.GONE);
        publishDateLabel = findViewById(R.id.publish_date_label);
        publishDateLabel.setText(AppUtils.translate("Publishing Date"));
        publishDateHint = findViewById(R.id.publish_date_hint);
        publishDateHint.setText(AppUtils.translate("Leave date empty to post now"));
        // Both bounds use DateUtils's time zone. If today is day D, the minimum is 00:00:00 on
        // D+1. The maximum is 23:59:59 on that same day two years later, because the same Calendar
        // is reused after the minimum is read.
        Calendar min = Calendar.getInstance(DateUtils.getTimeZone());
        min.set(Calendar.HOUR_OF_DAY, 0);
        min.set(Calendar.MINUTE, 0);
        min.set(Calendar.SECOND, 0);
        min.add(Calendar.DAY_OF_MONTH, 1);
        minPublishDate = min.getTimeInMillis();
        min.set(Calendar.HOUR_OF_DAY, 23);
        min.set(Calendar.MINUTE, 59);
        min.set(Calendar.SECOND, 59);
        min.add(Calendar.YEAR, 2);
        maxPublishDate = min.getTimeInMillis();
        publishDateView = findViewById(R.id.publish_date_text);
        publishDateView.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        publishDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the current selection, limited to the two bounds, with tag
                // 1. The chosen value returns through onDatePicked.
                DateUtils.showDatePicker(publishTime, minPublishDate, maxPublishDate, 1, Activity_NewWallPost.this, getSupportFragmentManager());
            }
        });
        clearDateButton = findViewById(R.id.clear_date_button);
        clearDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPublishDate();
            }
        });

        // Brand selection exists only for the academy with this exact id. For any other academy
        // the brand layout is shown while brandView stays hidden.
        if (Application_Pelviria.getInstance().getAcademy().getId() == 387773583) {
            loadBrands();
        } else
            brandLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels the transfer of every item still in the attachment list, by its id, before the
        // activity is torn down.
        deleteUploadedFiles();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Sending the toolbar's up arrow through the dispatcher runs backPressedCallback,
                // so uploads are cancelled the same way as with the back key.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isMyWall", isMyWall);
        outState.putInt("groupId", groupId);
        outState.putBoolean("groupPostsShouldBeApproved", groupPostsShouldBeApproved);
    }

    /**
     * Calls DownloadManager's cancel2 for every item id in the list, whatever the item's state.
     */
    private void deleteUploadedFiles() {
        for (AssignmentItem item : (ArrayList<AssignmentItem>) attachments) {
            DownloadManager.getInstance().cancel2(item.getId());
        }
    }

    @Override
    public void onStateChanged2(AssignmentItem assignmentItem, TransferState transferState) {

        // Only in-progress and failed states refresh the list here. Completion is handled by
        // onTransferCompleted and cancellation by onTransferCanceled.
        if ("IN_PROGRESS".equalsIgnoreCase(transferState.name()) || "FAILED".equalsIgnoreCase(transferState.name()))
            addOrUpdateAttachment(assignmentItem);
    }

    /**
     * After the file reaches storage, it is registered with the server using its key, truncated
     * size, MIME type and the group id. On success the item is replaced by one built from the
     * server's response, with progress 100, so it counts as finished in updateSubmitEnabled.
     */
    @Override
    public void onTransferCompleted(final AssignmentItem assignmentItem) {
        // The error paths below remove the item whose registration failed.
        currentAttachment = assignmentItem;
        // The image flag is true for tif, tiff, bmp, jpg, jpeg, gif and png, each tested with
        // ExtensionUtils.matches.
        boolean isImageType = ExtensionUtils.matches(assignmentItem.getExtension(), "tif") || ExtensionUtils.matches(assignmentItem.getExtension(), "tiff") ||
                ExtensionUtils.matches(assignmentItem.getExtension(), "bmp") || ExtensionUtils.matches(assignmentItem.getExtension(), "jpg") ||
                ExtensionUtils.matches(assignmentItem.getExtension(), "jpeg") || ExtensionUtils.matches(assignmentItem.getExtension(), "gif") ||
                ExtensionUtils.matches(assignmentItem.getExtension(), "png");
        // getSize().intValue() drops any fractional part of the size. The local id is passed along
        // and later given to UploadResponse.parse.
        UploadWallFileTask uploadWallFileTask = new UploadWallFileTask(isImageType,
                groupId, assignmentItem.getFileName(), assignmentItem.getKey(), assignmentItem.getSize().intValue(),
                assignmentItem.getMimeType(), assignmentItem.getId(), new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String error) {
                removeAttachment(assignmentItem);
                AppUtils.showErrorMessage(Activity_NewWallPost.this);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    UploadResponse uploadResponse = UploadResponse.parse(jsonObject.toString(), assignmentItem.getId());
                    AssignmentItem finalAssignmentItem = new AssignmentItem();
                    finalAssignmentItem.setId((int) uploadResponse.getId());
                    finalAssignmentItem.setStatus(8);
                    finalAssignmentItem.setFileName(uploadResponse.getFileName());
                    finalAssignmentItem.setSize(Double.parseDouble(uploadResponse.getSize()));
                    finalAssignmentItem.setFilePath(uploadResponse.getFilePath());
                    finalAssignmentItem.setOriginalName(uploadResponse.getOriginalName());
                    finalAssignmentItem.setThumbnailUrl(uploadResponse.getThumbUrl());
                    finalAssignmentItem.setProgress(100);
                    addOrUpdateAttachment(finalAssignmentItem);
                } else {
                    removeAttachment(assignmentItem);
                    AppUtils.showErrorMessage(Activity_NewWallPost.this);
                }
            }

        });
        uploadWallFileTask.execute();
    }

    @Override
    public void onProgress(AssignmentItem assignmentItem) {
        addOrUpdateAttachment(assignmentItem);
    }

    @Override
    public void onTransferCanceled(AssignmentItem assignmentItem) {
        removeAttachment(assignmentItem);
    }

    /**
     * An item with the same id is replaced at the same index, so order is kept. A new item is
     * appended and animated. Example: with items of ids 1 and 2, an update for id 2 replaces index
     * 1 without a transition, while id 3 is appended with one.
     */
    private void addOrUpdateAttachment(AssignmentItem item) {

        boolean found = false;
        if (!attachments.isEmpty()) {
            for (int i = 0; i < attachments.size(); i++) {
                if (((AssignmentItem) attachments.get(i)).getId() == item.getId()) {
                    found = true;
                    attachments.remove(i);
                    attachments.add(i, item);
                    break;
                }
            }
            if (!found)
                attachments.add(item);
        } else
            attachments.add(item);

        // The button state is recomputed after every change, because one unfinished upload is
        // enough to block posting.
        updateSubmitEnabled(attachments);

        if (!found) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.content_layout));
        }

        attachmentAdapter.setItems(attachments);
    }

    /**
     * The button is disabled while readyToPost is false or while any item's progress is below 100.
     * With an empty list it is enabled as soon as readyToPost is true.
     */
    private void updateSubmitEnabled(ArrayList attachments) {
        if (!readyToPost) {
            postButton.setEnabled(false);
            return;
        }
        for (AssignmentItem item : (ArrayList<AssignmentItem>) attachments) {
            if (item.getProgress() < 100) {
                postButton.setEnabled(false);
                return;
            }
        }
        postButton.setEnabled(true);
    }

    /**
     * The item is removed from the list before its transfer is cancelled. onCancel below does the
     * same.
     */
    @Override
    public void onDelete(AssignmentItem item) {
        removeAttachment(item);
        DownloadManager.getInstance().cancel2(item.getId());
    }

    @Override
    public void onCancel(AssignmentItem item) {
        removeAttachment(item);
        DownloadManager.getInstance().cancel2(item.getId());
    }

    private void uploadFile() {
        AppUtils.logDebug("upload file called");
        // When checkPermission returns true, the picker opens at once. Otherwise it can open later
        // through handleFilePermissionResult, once filePermissionLauncher reports a grant.
        if (PermissionUtils.checkPermission(this, filePermissionLauncher, 4)) {
            launchFilePicker();
        }
    }

    /**
     * Zero returns the post to publish-now mode. The hint is rebuilt with today's date as the
     * example.
     */
    private void resetPublishDate() {
        publishTime = 0;
        publishDateView.setText("");
        publishDateView.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
    }

    /**
     * Removes only the first item with a matching id. When nothing matches, the list is unchanged,
     * but the button state and the adapter are still refreshed.
     */
    private void removeAttachment(AssignmentItem item) {
        for (int i = 0; i < attachments.size(); i++) {
            if (((AssignmentItem) attachments.get(i)).getId() == item.getId()) {
                attachments.remove(i);
                break;
            }

        }
        updateSubmitEnabled(attachments);
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.content_layout));
        attachmentAdapter.setItems(attachments);
    }

    @Override
    public void onAlertClick(String targetId, boolean isOkBtn, Serializable arg) {
        // Only OK on the review-submitted dialog from sendPost closes the screen. The
        // "empty_fields" and "noNetDialog" alerts need no action.
        if ("PelviriaAlertDialogFragment".equals(targetId)) {
            if (isOkBtn) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Any time of day is carried into publishTime, but buildPostParams sends only the date,
     * formatted as "MMM dd, yyyy". Example: 120 reported seconds become 120000 ms.
     */
    @Override
    public void onDatePicked(long seconds, long tag) {
        // The picker reports seconds
        publishTime = seconds * 1000;
        publishDateView.setText(DateUtils.formatDateTime(publishTime));
    }

    /**
     * Fetches the brand list. Both outcomes end in bindBrandList, which with a null argument keeps
     * brandView hidden.
     */
    private void loadBrands() {
        new BrandLoadTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                brandProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                brandProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errorMessage) {
                brandProgress.setVisibility(View.GONE);
                bindBrandList(null);
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                brandProgress.setVisibility(View.GONE);
                // BrandSelection is parsed from the response's JSON text, so this expects a
                // non-null response object.
                bindBrandList(BrandSelection.parse(jsonResponse.toString()));
            }

        }).execute();
    }

    /**
     * Builds one dropdown item per brand, with the id as a string and the Brand itself as payload.
     * The brand whose id equals getSelected sets the initial text and brandId. An empty list shows
     * "Choose brand" instead. brandView is visible only when getActive is 1, while brandLayout is
     * always shown.
     */
    private void bindBrandList(final BrandSelection brandSelection) {
        if (brandSelection != null) {
            brands = new ArrayList();
            final ArrayList<DropdownItem> brandItems = new ArrayList();
            if (brandSelection.getData() != null && !brandSelection.getData().isEmpty()) {
                brands = brandSelection.getData();
                for (Brand brand : (ArrayList<Brand>) brandSelection.getData()) {
                    brandItems.add(new DropdownItem(brand.getTitle(), String.valueOf(brand.getId()), brand));
                    if (brand.getId() == brandSelection.getSelected()) {
                        brandView.setText(brand.getTitle());
                        brandId = String.valueOf(brand.getId());
                    }
                }
            } else {
                brandView.setText(AppUtils.translate("Choose brand"));
            }
            brandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is opened with the server's selected id as its preselection, as a
                    // string.
                    showDialogFragment(BottomSheetHelper.newInstance(brandItems, String.valueOf(brandSelection.getSelected())));
                }
            });
            brandView.setVisibility(brandSelection.getActive() == 1 ? View.VISIBLE : View.GONE);
        } else
            brandView.setVisibility(View.GONE);
        brandLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the brand bottom sheet. arg is the Brand stored in the chosen DropdownItem, and
     * itemId is its id string, which becomes brandId for buildPostParams.
     */
    @Override
    public void onItemSelected(String itemId, String message, Serializable arg) {
        brandId = itemId;
        if (brands != null) {
            Brand brand = (Brand) arg;
            brandView.setText(brand.getTitle());
        } else {
            brandView.setText(AppUtils.translate("Choose brand"));
        }
    }

    /**
     * Result of the image permission request: opens the image picker when granted,
     * otherwise shows a message.
     */
    public static void handleImagePermissionResult(Activity_NewWallPost provider, Boolean isGranted) {
        provider.onImagePermissionResult(isGranted);
    }
    private void onImagePermissionResult(Boolean isGranted) {
        if (isGranted) {
            launchImagePicker();
        } else {
            AppUtils.showMessage(this, AppUtils.translate("Provide access to select images"));
        }
    }

    /**
     * Result of the file permission request: opens the file picker when granted.
     */
    public static void handleFilePermissionResult(Activity_NewWallPost provider, Boolean isGranted) {
        provider.uploadIfPermitted(isGranted);
    }
    private void uploadIfPermitted(Boolean isGranted) {
        if (isGranted) {
            launchFilePicker();
        }
    }

    /**
     * The launchers call this with the activity. It only forwards to the instance method, as do
     * the other static handlers.
     */
    public static void handleImagePickerResult(Activity_NewWallPost provider, ActivityResult result) {
        provider.onImagePicked(result);
    }
    /**
     * Only a RESULT_OK result with an intent is used. FileUriTask resolves the picked URI into a
     * File, and postUploadFile moves the upload onto the main looper.
     */
    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                FilePickerUtils.FileUriTask task = new FilePickerUtils.FileUriTask(this, result.getData().getData(), file -> postUploadFile(result, file));
                task.execute();
            }
        }
    }

    public static void handleFilePickerResult(Activity_NewWallPost provider, ActivityResult result) {
        provider.onFilePicked(result);
    }
    /**
     * Same flow as onImagePicked, but the resolved file goes through FileSelectCallback and
     * UploadFileRunnable. That path also rejects audio and video types.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                FilePickerUtils.FileUriTask task = new FilePickerUtils.FileUriTask(this, result.getData().getData(), new FileSelectCallback(this, result));
                task.execute();
            }
        }
    }

    private void postUploadFile(ActivityResult result, File file) {
        new Handler(getMainLooper()).post(() -> uploadPickedFile(file, result));
    }

    /**
     * The MIME type is read from the picked URI, not the file name, and it must pass isMimeAllowed
     * against the type implied by the extension. The activity is passed to DownloadManager, so
     * progress, completion and cancellation come back through this class's upload callbacks.
     */
    private void uploadPickedFile(File file, ActivityResult result) {
        final String ext = PathUtils.getExtension(file.getName());
        String mime = FilePickerUtils.getMimeType(Application_Pelviria.getInstance().getApplicationContext(), result.getData().getData());
        AppUtils.logDebug("mime:" + mime);
        if (!FilePickerUtils.isMimeAllowed(mime, PathUtils.getMimeType(ext))) {
            AppUtils.showMessage(this, AppUtils.translate("File type not supported"));
            return;
        }
        DownloadManager.getInstance().uploadWithData(file, file.getName(), 0, false,
                false, this, null, "");
    }

    private void launchImagePicker() {
        FilePickerUtils.openImagePicker(imagePickerLauncher);
    }

    /**
     * Without a network connection, an alert is shown and no picker opens, so no upload can start
     * offline.
     */
    private void launchFilePicker() {
        if (!AppUtils.isNetworkAvailable()) {
            AlertDialogFragment.Builder alert = new AlertDialogFragment.Builder().setTargetId("noNetDialog").setMessage(AppUtils.translate("An internet connection is required")).setOkText(AppUtils.translate("OK")).setData(null);
            alert.build().show(getSupportFragmentManager(), "noNetDialog");
        } else {
            FilePickerUtils.launchPicker(filePickerLauncher);
        }
    }

    /**
     * Clears any previous preview and shows the spinner before the request. The URL is
     * percent-encoded as a query value, and if encoding throws, the raw text is sent. The scroll
     * is posted so it runs after layout has placed the bookmark view.
     */
    private void parseUrl(String url) {
        clearBookmark();
        bookmarkLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppUtils.logError(e);
        }
        new BookmarkParseTask().execute(AppUtils.baseUrl + "api/v1/bookmark/parse?url=" + url);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, bookmarkLayout.getBottom());
            }
        });
    }

    /**
     * Performs the GET off the main thread. A null response or any exception yields a null result,
     * which hides the preview.
     */
    private class BookmarkParseTask extends AsyncTask<String, Void, StreamPostInfo> {

        @Override
        protected StreamPostInfo doInBackground(String... params) {
            try {
                if (!isCancelled()) {
                    String response = HttpHelper.INSTANCE.doGetRequest(params[0], true);
                    if (response != null) {
                        return ContentParser.parsePost(response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(StreamPostInfo result) {
            super.onPostExecute(result);
            // Posting is re-enabled whatever the outcome once all uploads are finished; the preview
            // is shown only when it has a title, a description or an image.
            readyToPost = true;
            updateSubmitEnabled(attachments);
            if (result != null && hasPreviewData(result))
                showBookmark(result);
            else
                bookmarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Images and plain files are numbered separately. An attachment counts as an image when
     * AppUtils.parseUrl accepts its thumbnail URL. Example: a photo with a thumbnail, then a PDF,
     * then another photo produce images[0], files[0] and images[1]. Only plain files send
     * filepath, and only images send thumb.
     */
    private HashMap buildPostParams() {
        HashMap params = new HashMap();
        // brandId is sent only for the academy that loaded brands, and may be null if none was
        // chosen.
        if (Application_Pelviria.getInstance().getAcademy().getId() == 387773583)
            params.put("brandId", brandId);
        params.put("type", "status");
        params.put("wall", wall);
        params.put("publishingDate", publishTime == 0 ? "" : DateUtils.format(new Date(publishTime), "MMM dd, yyyy"));
        params.put("theId", theId);
        params.put("user", AppUtils.getPrefs(Activity_NewWallPost.this).getString("userid", ""));
        params.put("status", AppUtils.getMessageText(messageEditText));

        // The preview stores its fields in StreamPostInfo getters. getPhoto is the title,
        // getUserName the description, getDateAdd the link, getLikesText the provider, and the
        // first comments entry the image URL. showBookmark reads the same mapping.
        if (bookmarkLayout.getTag() != null) {
            StreamPostInfo info = (StreamPostInfo) bookmarkLayout.getTag();
            params.put("description", info.getUserName());
            params.put("link", info.getDateAdd());
            params.put("photo", info.getComments().size() > 0 ? info.getComments().get(0) : "");
            params.put("provider", info.getLikesText());
            params.put("title", info.getPhoto());

        }
        if (attachments != null && !attachments.isEmpty()) {
            int imgCount = 0;
            int attCount = 0;
            for (int i = 0; i < attachments.size(); i++) {
                if (AppUtils.parseUrl(((AssignmentItem) attachments.get(i)).getThumbnailUrl()) != null) {
                    params.put("images[" + imgCount + "][filename]", ((AssignmentItem) attachments.get(i)).getFileName());
                    params.put("images[" + imgCount + "][original]", ((AssignmentItem) attachments.get(i)).getOriginalName());
                    params.put("images[" + imgCount + "][size]", String.valueOf(((AssignmentItem) attachments.get(i)).getSize()));
                    params.put("images[" + imgCount + "][thumb]", ((AssignmentItem) attachments.get(i)).getThumbnailUrl());
                    imgCount++;
                } else {
                    params.put("files[" + attCount + "][filename]", ((AssignmentItem) attachments.get(i)).getFileName());
                    params.put("files[" + attCount + "][original]", ((AssignmentItem) attachments.get(i)).getOriginalName());
                    params.put("files[" + attCount + "][filepath]", ((AssignmentItem) attachments.get(i)).getFilePath());
                    params.put("files[" + attCount + "][size]", String.valueOf(((AssignmentItem) attachments.get(i)).getSize()));
                    attCount++;
                }
            }
        }
        return params;
    }

    /**
     * While the request runs, the button is disabled and the overlay shown. A failure, or a
     * success with a null body, re-enables the button and hides the overlay so the user can retry.
     */
    private void sendPost() {
        PostWallTask postWallTask = new PostWallTask(buildPostParams(), new HttpHelper.ResponseCallback() {

            @Override
            public void onStart() {
                postButton.setEnabled(false);
                submitOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                postButton.setEnabled(false);
                submitOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errorMessage) {
                postButton.setEnabled(true);
                submitOverlay.setVisibility(View.GONE);
                AppUtils.showErrorMessage(Activity_NewWallPost.this);
            }

            @Override
            public void onSuccess(JSONObject jsonResponse) {
                if (jsonResponse != null) {
                    Intent returnIntent = new Intent();
                    // The "new_post" extra is set before any dialog appears, so the result is
                    // ready whichever way the screen then closes.
                    returnIntent.putExtra("new_post", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                    Intent new_post = new Intent("updateGroupCard");
                    LocalBroadcastManager.getInstance(Activity_NewWallPost.this).sendBroadcast(new_post);
                    // For a non-group post, review depends on the academy's approval setting. For
                    // a group post it depends on groupPostsShouldBeApproved. Example: groupId 5
                    // with that flag false finishes at once. The review dialog cannot be
                    // cancelled, and its OK finishes the screen through onAlertClick.
                    if (app.getAcademy().isPostApprovalRequired() && groupId == 0 || groupId != 0 && groupPostsShouldBeApproved) {
                        DialogFragment newFragment = new AlertDialogFragment.Builder().setTargetId("PelviriaAlertDialogFragment").setMessage(AppUtils.translate("Your wall post has been submitted for review")).setOkText(AppUtils.translate("OK")).build();
                        newFragment.show(getSupportFragmentManager(), "PelviriaAlertDialogFragment");
                        newFragment.setCancelable(false);
                    } else {
                        finish();
                    }
                } else {
                    postButton.setEnabled(true);
                    submitOverlay.setVisibility(View.GONE);
                    AppUtils.showErrorMessage(Activity_NewWallPost.this);
                }
            }

        });
        postWallTask.execute();
    }



    /**
     * The image loads only when the comments list has an entry. Storing info as the layout's tag
     * is what buildPostParams and hasAnyContent treat as an attached preview.
     */
    private void showBookmark(StreamPostInfo info) {
        loadingProgress.setVisibility(View.GONE);
        if (info.getComments().size() > 0)
            ((RequestBuilder) ((RequestBuilder) Glide.with(Application_Pelviria.getInstance()).load((String) info.getComments().get(0)).placeholder(R.drawable.full_image_placeholder)).centerCrop()).into(bookmarkImage);
        setBookmarkShown(true);
        bookmarkTitle.setText(info.getPhoto());
        bookmarkDescription.setText(info.getUserName());
        bookmarkLayout.setTag(info);
    }

    /**
     * Drops the tag as well as the text, so a stale preview cannot be posted while a new URL is
     * being parsed.
     */
    private void clearBookmark() {
        bookmarkImage.setVisibility(View.GONE);
        bookmarkTitle.setText("");
        bookmarkDescription.setText("");
        bookmarkLayout.setTag(null);
    }

    /**
     * Showing or hiding the preview restores readyToPost and recomputes the button. Hiding also
     * drops the tag, so a hidden preview is never sent.
     */
    private void setBookmarkShown(boolean isShown) {
        bookmarkLayout.setVisibility(isShown ? View.VISIBLE : View.GONE);
        bookmarkImage.setVisibility(isShown ? View.VISIBLE : View.GONE);
        bookmarkTitle.setVisibility(isShown ? View.VISIBLE : View.GONE);
        bookmarkDescription.setVisibility(isShown ? View.VISIBLE : View.GONE);
        readyToPost = true;
        updateSubmitEnabled(attachments);
        if (!isShown)
            bookmarkLayout.setTag(null);
    }

    /**
     * The message is compared as raw text, so any character, even a space, counts as content.
     */
    private boolean hasAnyContent() {
        if (messageEditText.getText().toString().equals("") && bookmarkLayout.getTag() == null && (attachments == null || attachments.size() <= 0)) {
            return false;
        } else
            return true;
    }

    /**
     * A preview is worth showing when it has a title (getPhoto), a description (getUserName) or at
     * least one image URL.
     */
    private boolean hasPreviewData(StreamPostInfo result) {
        return !result.getPhoto().equals("") || !result.getUserName().equals("") || result.getComments().size() > 0;
    }

}
