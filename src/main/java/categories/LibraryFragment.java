/*
 * Shows a library of content elements. It has a horizontal strip of selected filter chips, a
 * search bar, a sort button that opens a filter dialog, and a floating menu for adding a URL,
 * uploading a file, recording a video or picking one. A single child slot, tagged "fragmentTag",
 * holds either an ElementsFragment list or a FilesInProcessFragment. When an ElementsFragment
 * attaches, onElementsFragmentAttached either applies a language filter or calls loadCategories.
 * Arriving filters rebuild the chips and trigger loadFirstPage. Pages come back through
 * onElementsLoaded tagged "first" or "loadmore". Upload actions pass through a permission
 * launcher, then an activity-result launcher, and the result is rebroadcast locally. The fields
 * filterParams, filters and searchQuery, plus the superclass's current block and category, are
 * shared by every request builder.
 */
package categories;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.pelviria.content_library.Activity_FilesInProcess;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.CompletionUtils;
import core.pelviria.utils.ContentParser;
import core.pelviria.utils.EventTracker;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.SearchHistory;
import core.pelviria.utils.DownloadManager;

import gb.FilesInProcessFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import filters.CourseFilter;
import filters.ElementActions;
import filters.EventFilterSet;
import filters.FilterGroup;
import filters.FilterOption;
import filters.ElementAdapter;
import filters.ElementsTask;
import filters.SearchCallback;

import miraro.pelviria.R;

/**
 * The async tasks and child fragments report back through the four implemented callback
 * interfaces, so most public methods here run on their schedule rather than from this class.
 */
public class LibraryFragment extends CategoryFragment implements ElementsFragment.ElementsListener, LibraryCallbacks, SearchCallback, ElementActions.ElementActionListener {
    private int accentColor;
    private ScaleAnimation fabRotateOut, fabRotateInEnd;
    private ScaleAnimation fabRotateIn, fabRotateOutEnd;
    private FloatingActionButton fabToggle, addUrlButton, uploadFileButton, takeVideoButton, uploadVideoButton;
    private TextView addUrlLabel, uploadFileLabel, takeVideoLabel, uploadVideoLabel;
    private View overlayView;
    private ScaleAnimation addUrlOpenAnim, uploadFileOpenAnim, takeVideoOpenAnim, uploadVideoOpenAnim;
    private ScaleAnimation addUrlCloseAnim, uploadFileCloseAnim, uploadVideoCloseAnim, takeVideoCloseAnim;
    private LinearLayout searchBar;
    private TextView searchKeywordLabel, searchQueryText;
    private ImageView sortButton, clearSearchButton;
    private Category preselectedCategory;
    private CategoryBlock preselectedBlock;
    private String categoryName;
    /**
     * When groupId is greater than zero the fragment is in group mode. That changes the request
     * URLs, the title key and the rule for showing the create button.
     */
    private int groupId, categoryId, academyId;
    /**
     * Holds the chips for the horizontal strip: the selected filter options, with an optional
     * category label at index 0. setupCategoryList hides the strip when this is null or empty.
     */
    private ArrayList categoryItems;
    /**
     * FilterGroup entries taken from the parsed filter set. onFiltersChanged casts the list to
     * ArrayList<FilterGroup> when scanning it.
     */
    private ArrayList filters;
    private RecyclerView categoryList;
    private RelativeLayout fragmentContainer;
    private View rootView;
    /**
     * Replaced in onCreateView by the last keyword from SearchHistory. It is passed through
     * Uri.encode when used as the q parameter.
     */
    private String searchQuery = "";
    private ElementAdapter adapter;
    /**
     * Starts as an empty CourseFilter so that request builders have an object to read before
     * onFiltersLoaded supplies the server's filter.
     */
    private CourseFilter filterParams = new CourseFilter();
    /**
     * Result launchers must be registered before the fragment is created, which is why all of them
     * are field initialisers rather than being set up later.
     */
    private ActivityResultLauncher<String> requestPickVideoPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::handlePickVideoPermission
    );

    private ActivityResultLauncher<String> requestCaptureVideoPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::handleCaptureVideoPermission
    );
    private ActivityResultLauncher<String> requestPickFilePermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::handlePickFilePermission
    );

    private ActivityResultLauncher<String> requestDownloadPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::handleDownloadPermission);
    /**
     * Picks the first child in onCreateView: true shows the in-process view for academyId, false
     * shows the element list for the current category.
     */
    private boolean contentHome;
    private boolean searchMode;
    private LibraryFragment instance;
    private ElementsFragment elementsFragment;
    private Application_Pelviria app;
    private ContentItem selectedItem;
    /**
     * Holds the task returned by the most recent ElementsLoadTask.execute, whether it is a first
     * page or a later page.
     */
    private AsyncTask loadTask;
    private Handler handler;
    /**
     * Written by loadItemAt just before ItemLoadTask starts and read by onItemLoaded to find the
     * row to replace. Only one pending single-item load is tracked at a time.
     */
    private int loadingItemPosition;
    private View.OnClickListener addUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setupFabMenu auto-opens the menu whenever this argument is true. Clearing it stops
            // the menu from reopening when the view is rebuilt after an action has been chosen.
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "add url");
            // The overlay forwards its click to fabToggle, whose tag is "open" at this point, so
            // this call runs the close animations before the dialog appears.
            overlayView.performClick();
            DialogFragment newFragment = AddUrlDialog.newInstance(groupId);
            newFragment.show(getChildFragmentManager(), AddUrlDialog.TAG);
            // The dialog is made non-cancelable, so a back press or an outside tap does not
            // dismiss it.
            newFragment.setCancelable(false);
        }
    };
    private View.OnClickListener uploadFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "upload file");
            AppUtils.log("upload file called");
            overlayView.performClick();
            // When checkPermission returns false, nothing more happens here. The picker then
            // starts only from handlePickFilePermission, once requestPickFilePermission reports a
            // grant.
            if (PermissionUtils.checkPermission(LibraryFragment.this, requestPickFilePermission, 4)) {
                launchFilePicker();
            }
        }
    };
    /**
     * The picker's result is delivered to handlePickFileResult.
     */
    ActivityResultLauncher<Intent> pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handlePickFileResult);
    private View.OnClickListener takeVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "take video");
            AppUtils.log("take video called");
            // The camera check comes before the overlay click. On a device without a camera the
            // menu stays open and only the message is shown.
            if (AppUtils.hasCamera(getActivity())) {
                overlayView.performClick();
                // Same pattern as the file upload: capture starts now if permission is already
                // held, otherwise from handleCaptureVideoPermission after a grant.
                if (PermissionUtils.checkPermission(LibraryFragment.this, requestCaptureVideoPermission, 5)) {
                    startVideoCapture();
                }
            } else {
                AppUtils.showMessage(getActivity(), AppUtils.translate("Device not supported. Camera is needed to continue"));
            }
        }
    };
    /**
     * Receives the recorder's result in handleVideoCaptureResult.
     */
    ActivityResultLauncher<Intent> captureVideoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleVideoCaptureResult);
    private View.OnClickListener uploadVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getArguments().putBoolean("openUpload", false);
            AppUtils.trackEvent(app, "content", "upload", "upload video");
            AppUtils.log("upload video called");
            overlayView.performClick();
            // If permission is not yet held, the pick starts later in handlePickVideoPermission
            // when it is granted.
            if (PermissionUtils.checkPermission(LibraryFragment.this, requestPickVideoPermission, 6)) {
                startVideoPick();
            }
        }
    };

    /**
     * Receives the gallery pick in handlePickVideoResult.
     */
    ActivityResultLauncher<Intent> pickVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handlePickVideoResult
    );

    /**
     * Packs the keys that restoreState and onSaveInstanceState use. groupId, search and openUpload
     * are read from the arguments elsewhere but are not put here, so they read as 0 or false
     * unless the caller adds them.
     */
    public static LibraryFragment newInstance(CategoryBlock block, Category category, String searchQuery, int academyId, boolean contentHome) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putSerializable("preselectedBlock", block);
        args.putSerializable("preselectedCategory", category);
        args.putString("searchQuery", searchQuery);
        args.putInt("academyId", academyId);
        args.putBoolean("isContentHome", contentHome);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the create menu. Every action button and label starts hidden, and the toggle's tag
     * records whether the menu is open. Each button has an open animation and a close animation
     * with staggered offsets. The toggle shrinks, swaps its icon and tint, then grows back.
     */
    private void setupFabMenu(View view) {
        //Add create options
        fabToggle = view.findViewById(R.id.fabToggle);
        // In group mode the toggle is always shown. Otherwise it needs an academy that can create
        // content or is standalone. setCreateButtonVisible applies the same rule later.
        if (groupId > 0) {
            fabToggle.setVisibility(View.VISIBLE);
        } else {
            fabToggle.setVisibility(app.getAcademy().canCreateContent() || app.getAcademy().isStandalone() ?
                    View.VISIBLE : View.GONE);
        }

        addUrlButton = view.findViewById(R.id.fabAddLink);
        addUrlButton.setOnClickListener(addUrlClickListener);

        uploadFileButton = view.findViewById(R.id.fabUploadFile);
        uploadFileButton.setOnClickListener(uploadFileClickListener);

        takeVideoButton = view.findViewById(R.id.fabTakeVideo);
        takeVideoButton.setOnClickListener(takeVideoClickListener);

        uploadVideoButton = view.findViewById(R.id.fabUploadVideo);
        uploadVideoButton.setOnClickListener(uploadVideoClickListener);

        addUrlLabel = view.findViewById(R.id.fabAddLinkLabel);
        addUrlLabel.setText(AppUtils.translate("Add URL"));

        uploadFileLabel = view.findViewById(R.id.fabUploadFileLabel);
        uploadFileLabel.setText(AppUtils.translate("Upload file"));

        takeVideoLabel = view.findViewById(R.id.fabTakeVideoLabel);
        takeVideoLabel.setText(AppUtils.translate("Take video"));

        uploadVideoLabel = view.findViewById(R.id.fabUploadVideoLabel);
        uploadVideoLabel.setText(AppUtils.translate("Upload video"));

        // Everything starts GONE. Each open animation's onAnimationStart makes its button visible,
        // and its onAnimationEnd shows the label.
        addUrlButton.setVisibility(View.GONE);
        uploadFileButton.setVisibility(View.GONE);
        takeVideoButton.setVisibility(View.GONE);
        uploadVideoButton.setVisibility(View.GONE);
        addUrlLabel.setVisibility(View.GONE);
        uploadFileLabel.setVisibility(View.GONE);
        takeVideoLabel.setVisibility(View.GONE);
        uploadVideoLabel.setVisibility(View.GONE);

        // The tag is the only record of the menu state; the toggle's click handler branches on it.
        fabToggle.setTag("closed");

        overlayView = view.findViewById(R.id.overlayView);
        // Tapping anywhere on the overlay acts as a tap on the toggle, so the overlay closes the
        // menu.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabToggle.performClick();
            }
        });

        // Scales from 0 to 1 with the pivot at the horizontal centre and the bottom edge, so the
        // button grows upward from its base over 80 ms.
        addUrlOpenAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        addUrlOpenAnim.setFillAfter(false);
        // With fill-before, scale 0 is applied while the animation waits out any start offset, so
        // a button made visible early is not drawn at full size before it grows.
        addUrlOpenAnim.setFillBefore(true);
        addUrlOpenAnim.setDuration(80);
        // The button appears as its growth starts, and the label appears only once the button has
        // reached full size.
        addUrlOpenAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                addUrlButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addUrlLabel.setVisibility(View.VISIBLE);
            }
        });


        uploadFileOpenAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        uploadFileOpenAnim.setFillAfter(false);
        uploadFileOpenAnim.setFillBefore(true);
        uploadFileOpenAnim.setDuration(80);
        // Start offsets for opening are 0 ms for add URL, 20 ms for upload file and take video,
        // and 60 ms for upload video, which staggers the buttons.
        uploadFileOpenAnim.setStartOffset(20);
        uploadFileOpenAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uploadFileButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uploadFileLabel.setVisibility(View.VISIBLE);
            }
        });

        takeVideoOpenAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        takeVideoOpenAnim.setFillAfter(false);
        takeVideoOpenAnim.setFillBefore(true);
        takeVideoOpenAnim.setDuration(80);
        takeVideoOpenAnim.setStartOffset(20);
        takeVideoOpenAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                takeVideoButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                takeVideoLabel.setVisibility(View.VISIBLE);
            }
        });

        uploadVideoOpenAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        uploadVideoOpenAnim.setFillAfter(false);
        uploadVideoOpenAnim.setFillBefore(true);
        uploadVideoOpenAnim.setDuration(80);
        // The longest open offset, 60 ms, means this button finishes growing at 140 ms after the
        // tap.
        uploadVideoOpenAnim.setStartOffset(60);
        uploadVideoOpenAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uploadVideoButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uploadVideoLabel.setVisibility(View.VISIBLE);
            }
        });

        // Closing scales each button from 1 to 0 about the same bottom-centre pivot. The offsets
        // run in reverse (upload video 0, take video 20, upload file 40, add URL 60 ms), so the
        // buttons fold away in the opposite order to how they opened.
        addUrlCloseAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        addUrlCloseAnim.setDuration(80);
        addUrlCloseAnim.setFillAfter(false);
        addUrlCloseAnim.setStartOffset(60);
        addUrlCloseAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The label is hidden as soon as the shrink begins, so it never hangs beside a
                // shrinking button.
                addUrlLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fill-after is false, so once the animation ends the view would snap back to full
                // scale. Setting it GONE here is what actually removes it.
                addUrlButton.setVisibility(View.GONE);
            }
        });
        uploadFileCloseAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        uploadFileCloseAnim.setDuration(80);
        uploadFileCloseAnim.setFillAfter(false);
        uploadFileCloseAnim.setStartOffset(40);
        uploadFileCloseAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uploadFileLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uploadFileButton.setVisibility(View.GONE);
            }
        });

        takeVideoCloseAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        takeVideoCloseAnim.setDuration(80);
        takeVideoCloseAnim.setStartOffset(20);
        takeVideoCloseAnim.setFillAfter(false);
        takeVideoCloseAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                takeVideoLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                takeVideoButton.setVisibility(View.GONE);
            }
        });

        uploadVideoCloseAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        uploadVideoCloseAnim.setDuration(80);
        uploadVideoCloseAnim.setFillAfter(false);
        uploadVideoCloseAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                uploadVideoLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uploadVideoButton.setVisibility(View.GONE);
            }
        });

        // Shrinks the toggle to 0.4 about its centre in 40 ms and holds that scale with
        // fill-after, so the icon swap happens while the toggle is small.
        fabRotateIn = new ScaleAnimation(1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fabRotateIn.setFillAfter(true);
        fabRotateIn.setDuration(40);

        // Grows the toggle from 0.4 back to 1 after its icon has been swapped.
        fabRotateInEnd = new ScaleAnimation(0.4f, 1, 0.4f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fabRotateInEnd.setFillAfter(true);
        fabRotateInEnd.setDuration(40);


        // Shrink used when closing the menu. It has the same 40 ms duration that the delayed icon
        // swap waits for.
        fabRotateOut = new ScaleAnimation(1, 0.4f, 1, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fabRotateOut.setDuration(40);

        fabRotateOutEnd = new ScaleAnimation(0.4f, 1, 0.4f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fabRotateOutEnd.setFillAfter(true);
        fabRotateOutEnd.setDuration(40);
        // The toggle's tint is restored to this colour, parsed from a hex string, when the menu
        // closes. The white tint is used while the menu is open.
        accentColor = Color.parseColor("#169BE6");

        fabToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // "closed" runs the open branch; any other tag runs the close branch.
                if (view.getTag().equals("closed")) {
                    addUrlButton.startAnimation(addUrlOpenAnim);
                    uploadFileButton.startAnimation(uploadFileOpenAnim);
                    takeVideoButton.startAnimation(takeVideoOpenAnim);
                    uploadVideoButton.startAnimation(uploadVideoOpenAnim);
                    fabToggle.startAnimation(fabRotateIn);

                    // The delay equals the 40 ms shrink duration. The icon, tint and overlay
                    // therefore change just as the toggle reaches its smallest size, and then the
                    // toggle grows back. The new Handler posts to the looper of the click thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fabToggle.setImageResource(R.drawable.fabOpenIcon);
                            fabToggle.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                            // The overlay is visible only while the menu is open, which is what
                            // lets a tap outside the buttons close it.
                            overlayView.setVisibility(View.VISIBLE);
                            fabToggle.startAnimation(fabRotateInEnd);
                        }
                    }, fabRotateIn.getDuration());

                    // The tag flips immediately rather than when the animations end, so a second
                    // tap during the animation already takes the opposite branch.
                    view.setTag("open");
                } else {
                    addUrlButton.startAnimation(addUrlCloseAnim);
                    uploadFileButton.startAnimation(uploadFileCloseAnim);
                    takeVideoButton.startAnimation(takeVideoCloseAnim);
                    uploadVideoButton.startAnimation(uploadVideoCloseAnim);
                    fabToggle.startAnimation(fabRotateOut);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fabToggle.setImageResource(R.drawable.fabClosedIcon);
                            fabToggle.setBackgroundTintList(ColorStateList.valueOf(accentColor));
                            overlayView.setVisibility(View.GONE);
                            fabToggle.startAnimation(fabRotateOutEnd);
                        }
                    }, fabRotateOut.getDuration());

                    view.setTag("closed");
                }
            }
        });

        // Lets a caller open the menu as soon as the view is built. Each action listener clears
        // the flag again.
        if (getArguments().getBoolean("openUpload", false)) {
            fabToggle.performClick();
        }
    }

    /**
     * A denied permission is ignored silently; no message is shown.
     */
    private void handlePickVideoPermission(boolean isGranted) {
        if (isGranted) {
            startVideoPick();
        }
    }

    private void handleCaptureVideoPermission(boolean isGranted) {
        if (isGranted) {
            startVideoCapture();
        }
    }

    private void handlePickFilePermission(boolean isGranted) {
        if (isGranted) {
            launchFilePicker();
        }
    }

    /**
     * Downloads selectedItem only after the storage permission is granted.
     */
    private void handleDownloadPermission(boolean isGranted) {
        if (isGranted) {
            downloadResource();
        }
    }

    /**
     * A cancelled pick, or a result without data, is dropped. Otherwise the returned Intent is
     * wrapped under the extra "intent" and sent as a local broadcast on "content-pick-file". This
     * fragment only forwards the result and does not upload it.
     */
    private void handlePickFileResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = new Intent("content-pick-file");
            intent.putExtra("intent", result.getData());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Same forwarding as handlePickFileResult, on the "content-video-capture" action.
     */
    private void handleVideoCaptureResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = new Intent("content-video-capture");
            intent.putExtra("intent", result.getData());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Same forwarding again, on the "content-pick-video" action.
     */
    private void handlePickVideoResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = new Intent("content-pick-video");
            intent.putExtra("intent", result.getData());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    private void launchFilePicker() {
        // Passing the launcher lets FilePickerUtils start the picker while the result still
        // returns to handlePickFileResult.
        FilePickerUtils.launchPicker(pickFileLauncher);
    }

    private void startVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // When no installed activity resolves the capture intent, nothing is launched and no
        // message is shown.
        if (takeVideoIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            captureVideoLauncher.launch(takeVideoIntent);
        }
    }

    private void startVideoPick() {
        Intent pickVideoIntent = new Intent(Intent.ACTION_PICK);
        pickVideoIntent.setType("video/*");
        pickVideoLauncher.launch(pickVideoIntent);
    }

    /**
     * Any local "update-content-list" broadcast reloads the first page with the current filters
     * and query. The receiver is registered in onAttach and unregistered in onDetach.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFirstPage();
        }
    };

    /**
     * Reads the keys written by newInstance and onSaveInstanceState. searchQuery is saved but not
     * read back here; onCreateView takes it from SearchHistory instead.
     */
    private void restoreState(Bundle args) {
        preselectedCategory = (Category) args.getSerializable("preselectedCategory");
        preselectedBlock = (CategoryBlock) args.getSerializable("preselectedBlock");
        academyId = args.getInt("academyId");
        contentHome = args.getBoolean("isContentHome");
    }

    /**
     * Looks up the category browser in the fragment manager that holds this fragment, not in the
     * child manager. If no browser is found, the language code is ignored. The browser receives
     * this fragment as its callback.
     */
    private void applyLanguageFilter(String langCode) {
        CategoryBrowserFragment browser = ((getFragmentManager() != null ? (CategoryBrowserFragment) getFragmentManager().findFragmentByTag(CategoryBrowserFragment.TAG) : null));
        if (browser != null) {
            browser.setSelectedCategory(getLibraryCategory());
            browser.openLibrary(langCode, this);
        }
    }

    /**
     * Builds a fresh adapter with a horizontal LinearLayoutManager on every call. It runs at the
     * start of each page load, so the strip always reflects the current categoryItems.
     */
    private void setupCategoryList() {
        if (categoryItems == null || categoryItems.isEmpty()) {
            categoryList.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.VISIBLE);
            adapter = new ElementAdapter();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            categoryList.setNestedScrollingEnabled(false);
            categoryList.setLayoutManager(layoutManager);
            categoryList.setAdapter(adapter);
            adapter.setItems(categoryItems);
        }
    }

    /**
     * Does nothing until both filterParams and filters exist, so before filters load the strip
     * keeps its old items or stays hidden. The category chip is prepended only with a non-empty
     * name and a non-zero id. For example, two selected options plus category "Videos" with id 12
     * give [Videos, option1, option2]. The parameters shadow the fields of the same names.
     */
    private void rebuildCategoryItems(String categoryName, int categoryId) {
        if (filterParams != null && filters != null) {
            categoryItems = FilterGroup.selectedOptions(filterParams.getFilters(), filters);
            if (AppUtils.nullIfEmpty(categoryName) != null && categoryId != 0) {
                FilterOption cat = new FilterOption();
                cat.setLabel(categoryName);
                categoryItems.add(0, cat);
            }
        }
    }

    /**
     * The event is tagged with the current library category's name, so a category must be set. The
     * saved file name is the item name, a dot and the extension; "Guide" and "pdf" give
     * "Guide.pdf".
     */
    private void downloadResource() {
        EventTracker.logContentEvent("resource_download", selectedItem, getLibraryCategory().getName());
        AppUtils.downloadFile(getContext(), selectedItem.getFileUrl(), selectedItem.getName(), selectedItem.getName() + "." + selectedItem.getFileExtension(), true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is paired with the unregister call in onDetach, so the receiver lives exactly as
        // long as the attachment.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, new IntentFilter("update-content-list"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout parameters from the XML root are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_library, null);
        instance = this;
        app = (Application_Pelviria) getActivity().getApplication();
        groupId = getArguments().getInt("groupId");
        searchMode = getArguments().getBoolean("search");
        // The last keyword is taken and then cleared, so it seeds only this view creation and not
        // later ones.
        searchQuery = SearchHistory.getLastKeyword();
        SearchHistory.clear();
        // Saved state, when present, wins over the original arguments for block, category, academy
        // and contentHome.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // The superclass selection is set before the views are built, because every later step
        // reads getLibraryCategory and getCategoryBlock.
        setLibraryCategory(preselectedCategory);
        setCategoryBlock(preselectedBlock);
        handler = new android.os.Handler();

        categoryList = rootView.findViewById(R.id.categoryList);
        fragmentContainer = rootView.findViewById(R.id.libraryContainer);
        searchBar = rootView.findViewById(R.id.searchBar);
        searchKeywordLabel = rootView.findViewById(R.id.searchKeywordLabel);
        searchKeywordLabel.setText(AppUtils.translate("Search Keyword:"));
        searchQueryText = rootView.findViewById(R.id.searchQuery);
        searchQueryText.setText(searchQuery);
        clearSearchButton = rootView.findViewById(R.id.clearSearchButton);
        // Empties the query and passes it to the list only if that fragment is attached, then
        // refetches and hides the bar. This relies on elementsFragment having been set by
        // onElementsFragmentAttached.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = "";
                if (elementsFragment.getActivity() != null) {
                    elementsFragment.setSearchQuery(searchQuery);
                }
                fetchElements();
                searchBar.setVisibility(View.GONE);
            }
        });
        searchBar.setVisibility(AppUtils.nullIfEmpty(searchQuery) != null ? View.VISIBLE : View.GONE);

        // Caches the category's name and id in fields so that later chip rebuilds and
        // onSelectionChanged can use them without the category object.
        if (getLibraryCategory() != null) {
            categoryName = getLibraryCategory().getName();
            categoryId = getLibraryCategory().getId();
            rebuildCategoryItems(categoryName, categoryId);
        }

        setupFabMenu(rootView);

        sortButton = rootView.findViewById(R.id.sortButton);
        AppUtils.tintImage(sortButton, Application_Pelviria.getInstance().getAcademy().getThemeColor());
        // The button starts in its selected state, and onFiltersChanged sets it selected again.
        if (sortButton != null) {
            sortButton.setSelected(true);
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only after filters have loaded. It receives a copy of the
                    // filter list, the "library" context, the category id as a string (or "" when
                    // none) and "1" when search is enabled.
                    if (filterParams != null && filters != null)
                        showDialog(ElementActions.newInstance(
                                filterParams.getTitle(),
                                new ArrayList<>(filters),
                                "library",
                                getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                                isSearchEnabled() ? "1" : ""));
                }
            });
        }

        // The content-home entry starts on the in-process view without a block. Every other entry
        // shows the element list for the restored selection, without starting a new search.
        if (contentHome) {
            showProcessFragment(academyId, null);
        } else {
            showCategory(getCategoryBlock(), getLibraryCategory());
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onAttach, so no broadcast reaches this fragment after it
        // detaches.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that restoreState reads, so a recreated fragment keeps its block,
        // category, academy and entry mode.
        outState.putSerializable("preselectedBlock", preselectedBlock);
        outState.putSerializable("preselectedCategory", preselectedCategory);
        outState.putString("searchQuery", searchQuery);
        outState.putInt("academyId", academyId);
        outState.putBoolean("isContentHome", contentHome);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Upload counts are refreshed every time the fragment becomes started, not only on first
        // creation.
        loadUploadStatus();
    }

    @Override
    public String getTitle() {
        // The title key depends only on group mode.
        return groupId > 0 ? "group_library" : "library";
    }

    /**
     * Reads the integer keys "completed" and "pending" from the response, adds a total from
     * CompletionUtils, and passes all three to the child tagged "fragmentTag" if it implements
     * ContainerFragmentListener. For example, {"completed":3,"pending":1} gives setUploadStatus(3,
     * 1, total). A null result, malformed JSON or a missing key shows the generic error instead.
     */
    @Override
    public void onUploadStatusLoaded(String result) {
        try {
            if (result != null) {
                int completed = new JSONObject(result).getInt("completed");
                int pending = new JSONObject(result).getInt("pending");
                int totalCount;
                totalCount = CompletionUtils.getTotal(getActivity(), app.getAcademy().getId(), groupId);
                Fragment containerFragment = getChildFragmentManager().findFragmentByTag("fragmentTag");
                if (containerFragment instanceof ContainerFragmentListener) {
                    ContainerFragmentListener f = (ContainerFragmentListener) containerFragment;
                    f.setUploadStatus(completed, pending, totalCount);
                }
            } else {
                AppUtils.showErrorMessage(getActivity());

            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showErrorMessage(getActivity());
        }
    }

    /**
     * The id goes into an element_ids[] parameter and the flag is appended as "true" or "false".
     * The category id is added only when a category is selected. The item and position travel with
     * the task so they come back in onDeleteResponse.
     */
    @Override
    public void deleteElement(ContentItem item, int position, boolean deleteCourseFiles) {
        String requestUrl = AppUtils.baseUrl + "library/ajax/v2/delete_elements.php?element_ids[]=" + item.getId() + "&deleteCourseFiles=" + deleteCourseFiles;
        if (getLibraryCategory() != null) {
            requestUrl += "&category_id=" + getLibraryCategory().getId();
        }
        new DeleteElementTask(item, position, this).execute(requestUrl);
    }

    @Override
    public void onDeleteResponse(String result, int position, ContentItem item) {
        try {
            // Any response containing the substring "error" counts as a failure, whatever its JSON
            // shape.
            if (result != null && result.contains("error")) {
                AppUtils.showErrorMessage(getActivity());

            } else {
                // A null response is reported as a deletion still in progress, not as an error.
                if (result == null) {
                    AppUtils.showMessage(getActivity(), AppUtils.translate("The deletion will take few minutes to complete"));
                } else {
                    JSONObject response = new JSONObject(result);
                    // Shows the server's "message" when present, else the default text. Only a
                    // parsed response in group mode sends "updateGroupCard". The shown list itself
                    // is not changed here.
                    AppUtils.showMessage(getActivity(), response.optString("message", AppUtils.translate("The deletion will take few minutes to complete")));
                    if (groupId > 0) {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard"));
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            // A response that cannot be parsed also falls back to the in-progress message rather
            // than an error.
            AppUtils.showMessage(getActivity(), AppUtils.translate("The deletion will take few minutes to complete"));
        }
    }

    /**
     * A "restrict" key takes priority over any parsed items and shows the restriction message and
     * link. Otherwise tag "first" replaces the list and any other tag appends to it. Both updates
     * are skipped when the list fragment has no activity, and a null parse result shows the
     * generic error.
     */
    @Override
    public void onElementsLoaded(String response, String tag) {
        try {
            JSONObject j = new JSONObject(response);
            ArrayList<ContentItem> parsedResponse = ContentParser.parseElements(j);
            if (j.has("restrict")) {
                elementsFragment.showRestriction(true, j.optJSONObject("restrict").optString("message"), j.optJSONObject("restrict").optString("link"));
            } else if (parsedResponse != null) {
                if (tag.equals("first")) {
                    if (elementsFragment.getActivity() != null) {
                        elementsFragment.setItems(parsedResponse, false);
                    }
                } else {
                    if (elementsFragment.getActivity() != null) {
                        elementsFragment.addItems(parsedResponse);
                    }
                }
            } else {
                AppUtils.showErrorMessage(getActivity());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showErrorMessage(getActivity());
        }
    }

    @Override
    public void onElementsLoading(String tag) {
        // The loading indicator appears only for the first page; loading more pages shows nothing
        // here.
        if (tag.equals("first")) {
            if (elementsFragment != null) {
                elementsFragment.showLoading();
            }
        }
    }

    /**
     * On success this enables sorting and stores the filters, falling back to an empty
     * CourseFilter when the server sends none. It then rebuilds the chips, applies a non-empty
     * "lang" value through the category browser and loads the first page. On failure it resets the
     * filter, disables sorting and empties the list. Both paths refresh the upload counts.
     */
    @Override
    public void onFiltersLoaded(String result) {
        EventFilterSet filterSet = EventFilterSet.parse(result);
        if (filterSet != null) {
            sortButton.setClickable(true);
            filters = filterSet.getFilters();
            filterParams = filterSet.getCourseFilter() != null ? filterSet.getCourseFilter() : new CourseFilter();
            rebuildCategoryItems(categoryName, categoryId);
            if (filterParams.getFilters() != null && AppUtils.nullIfEmpty(filterParams.getFilters().get("lang")) != null) {
                applyLanguageFilter(filterParams.getFilters().get("lang"));
            }
            loadFirstPage();
        } else {
            AppUtils.showErrorMessage(getActivity());
            filterParams = new CourseFilter();
            sortButton.setClickable(false);
            if (elementsFragment.getActivity() != null) {
                elementsFragment.setItems(new ArrayList<>(), false);
            }
        }
        loadUploadStatus();
    }

    @Override
    public void onItemLoaded(String result) {
        try {
            // The response has the same shape as a page, and the first element replaces row
            // loadingItemPosition. An empty list makes get(0) throw, which the catch turns into
            // the generic error.
            ArrayList<ContentItem> parsedResponse = ContentParser.parseElements(new JSONObject(result));
            if (parsedResponse != null) {
                elementsFragment.updateItem(loadingItemPosition, parsedResponse.get(0));
            } else {
                AppUtils.showErrorMessage(getActivity());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showErrorMessage(getActivity());
        }
    }

    /**
     * Group mode sends groupId. Otherwise acadId is sent, except for a standalone academy, which
     * sends neither. DownloadManager cleanup runs on every call, right after the request starts.
     */
    public void loadUploadStatus() {
        String requestUrl = AppUtils.baseUrl + "mobile/library.php?action=getUploadStatus";
        if (groupId > 0) {
            requestUrl += "&groupId=" + groupId;
        } else {
            requestUrl += app.getAcademy().isStandalone() ? "" : "&acadId=" + app.getAcademy().getId();
        }
        new UploadStatusTask(this).execute(requestUrl);
        DownloadManager.getInstance().cleanUp();
    }

    /**
     * Builds the page-zero request: the user id from preferences (default "0"), the encoded query,
     * the category, and either the group or the academy. A standalone academy gets an empty
     * acad_id. Filter entries are copied so that the sort keys can be removed without touching
     * filterParams. The task's "first" tag tells onElementsLoaded to replace the list.
     */
    private void loadFirstPage() {
        setupCategoryList();
        String requestUrl = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?user_id=" + AppUtils.getPreferences(getContext()).getString("userid", "0") + "&start=0&q=" + Uri.encode(searchQuery);

        if (getLibraryCategory() != null) {
            requestUrl += "&category_id=" + getLibraryCategory().getId();
        }
        if (groupId > 0) {
            requestUrl += "&type=groups&group_id=" + groupId;
        } else {
            requestUrl += "&acad_id=" + (app.getAcademy().isStandalone() ? "" : app.getAcademy().getId());
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(filterParams.getFilters());
        if (params.containsKey("sortBy") || params.containsKey("sort")) {
            // sortBy and sort are folded into one sorting parameter. For example, sortBy=date with
            // sort=asc gives &sorting={"date":1}. Any sort value other than "asc", compared
            // case-insensitively, gives 2.
            requestUrl += "&sorting={\"" + params.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
            params.remove("sortBy");
            params.remove("sort");
        }
        // The remaining filters are appended as key=value pairs in HashMap iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            requestUrl += "&" + param.getKey() + "=" + param.getValue();
        }
        loadTask = new ElementsLoadTask("first", this).execute(requestUrl);
    }

    /**
     * Identical to loadFirstPage except that start is the caller's skip count and the tag is
     * "loadmore", so onElementsLoaded appends instead of replacing.
     */
    @Override
    public void loadMore(int skip) {
        setupCategoryList();
        String requestUrl = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?user_id=" + AppUtils.getPreferences(getContext()).getString("userid", "0") + "&start=" + skip + "&q=" + Uri.encode(searchQuery);
        if (getLibraryCategory() != null) {
            requestUrl += "&category_id=" + getLibraryCategory().getId();
        }
        if (groupId > 0) {
            requestUrl += "&type=groups&group_id=" + groupId;
        } else {
            requestUrl += "&acad_id=" + (app.getAcademy().isStandalone() ? "" : app.getAcademy().getId());
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(filterParams.getFilters());
        if (params.containsKey("sortBy") || params.containsKey("sort")) {
            requestUrl += "&sorting={\"" + params.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
            params.remove("sortBy");
            params.remove("sort");
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            requestUrl += "&" + param.getKey() + "=" + param.getValue();
        }
        loadTask = new ElementsLoadTask("loadmore", this).execute(requestUrl);
    }

    /**
     * Takes a different route from loadFirstPage: ElementsTask receives the type ("groups" or
     * "library"), the search flag, the category id string, the filter map and the query. A query
     * containing "tag:" is sent as "", so "tag:safety" searches with no text.
     */
    @Override
    public void fetchElements() {
        new ElementsTask(groupId > 0 ? "groups" : "library", this,
                isSearchEnabled() ? "1" : "",
                getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "",
                filterParams != null ? filterParams.getFilters() : null, searchQuery.contains("tag:") ? "" : searchQuery).execute();
    }

    @Override
    public void loadItemAt(int position) {
        // For category ids -5 and -4 the whole first page is reloaded instead of a single row.
        if (getLibraryCategory() != null && (getLibraryCategory().getId() == -5 || getLibraryCategory().getId() == -4)) {
            loadFirstPage();
        } else {
            // With limit=1 and start set to the row position, the server returns just the element
            // at that offset. The row index must therefore match the server order produced by the
            // same filters and sort.
            String requestUrl = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?user_id=" + AppUtils.getPreferences(getContext()).getString("userid", "0") + "&start=" + position + "&limit=1&q=" + Uri.encode(searchQuery);
            if (groupId > 0) {
                requestUrl += "&type=groups&group_id=" + groupId;
            } else {
                requestUrl += "&acad_id=" + (app.getAcademy().isStandalone() ? "" : app.getAcademy().getId());
            }
            if (getLibraryCategory() != null) {
                requestUrl += "&category_id=" + getLibraryCategory().getId();
            }
            HashMap<String, String> params = new HashMap<>();
            params.putAll(filterParams.getFilters());
            if (params.containsKey("sortBy") || params.containsKey("sort")) {
                requestUrl += "&sorting={\"" + params.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
                params.remove("sortBy");
                params.remove("sort");
            }
            for (Map.Entry<String, String> param : params.entrySet()) {
                requestUrl += "&" + param.getKey() + "=" + param.getValue();
            }
            // The position is stored before the task starts so that onItemLoaded knows which row
            // to update.
            loadingItemPosition = position;
            new ItemLoadTask(this).execute(requestUrl);
        }
    }

    /**
     * Stores the list fragment that other callbacks use. A stored non-empty "lang" filter is
     * routed through the category browser; otherwise the categories are loaded.
     */
    @Override
    public void onElementsFragmentAttached(ElementsFragment event) {
        elementsFragment = event;
        if (filterParams != null && filterParams.getFilters() != null && AppUtils.nullIfEmpty(filterParams.getFilters().get("lang")) != null) {
            applyLanguageFilter(filterParams.getFilters().get("lang"));
        } else {
            loadCategories();
        }
    }

    @Override
    public ArrayList getSelectedItems() {
        // Returns the browser's first-block categories, or null when no browser with that tag
        // exists.
        CategoryBrowserFragment browser = ((CategoryBrowserFragment) getFragmentManager().findFragmentByTag(CategoryBrowserFragment.TAG));
        return browser != null ? browser.getFirstBlockCategories() : null;
    }

    @Override
    public void onBlocksChanged(List list) {
        if (getLibraryCategory() != null) {
            // Only a non-group, non-standalone library with a selected category does anything
            // here, and that includes forwarding the blocks to the child.
            if (groupId <= 0 && !Application_Pelviria.getInstance().getAcademy().isStandalone()) {
                if (Application_Pelviria.getInstance().getAcademy().hasStartingPage()) {
                    // A synthetic starting-page entry with id -1000 and parent -1.
                    // onSelectionChanged recognises that id and opens the in-process view. Its
                    // label depends on the app type.
                    Category category = new Category();
                    category.setId(-1000);
                    category.setParentId(-1);
                    category.setName(AppUtils.getAppType(Application_Pelviria.getInstance()) == 6 ? AppUtils.translate("Resource home") : AppUtils.translate("Starting Page"));
                    for (Object block : list) {
                        for (Category cat : ((CategoryBlock) block).getCategories()) {
                            // The entry is inserted at index 0 of each block that contains a
                            // category with id 0. The break leaves the for-each loop immediately
                            // after the insertion, because continuing to iterate a list that has
                            // just been modified would throw ConcurrentModificationException.
                            if (cat.getId() == 0) {
                                ((CategoryBlock) block).getCategories().add(0, category);
                                break;
                            }
                        }
                    }
                }

                // Blocks are passed on only when the current child implements
                // ContainerFragmentListener.
                Fragment containerFragment = getChildFragmentManager().findFragmentByTag("fragmentTag");
                if (containerFragment instanceof ContainerFragmentListener) {
                    ContainerFragmentListener f = (ContainerFragmentListener) containerFragment;
                    f.onBlocksLoaded(list);
                }
            }
        }
    }

    /**
     * Stores the dialog's choices and marks the sort button. It applies the value of the first
     * group flagged as a language filter, rebuilds the chips and reloads page zero. The unchecked
     * cast assumes every entry is a FilterGroup.
     */
    @Override
    public void onFiltersChanged(CourseFilter filterParams, ArrayList filters) {
        this.filters = filters;
        this.filterParams = filterParams;
        sortButton.setSelected(true);
        for (FilterGroup group : (ArrayList<FilterGroup>) this.filters) {
            if (group.isLanguageFilter()) {
                applyLanguageFilter(this.filterParams.getFilters().get(group.getKey()));
                break;
            }
        }
        rebuildCategoryItems(categoryName, categoryId);
        loadFirstPage();
    }

    @Override
    public void onSelectionChanged(CategoryBlock block, Category category, int academyId) {
        qa.CourseFilter academy = Application_Pelviria.getInstance().getAcademy();

        // Category id -1000 is the starting page entry added in onBlocksChanged
        if (category.getId() == -1000 && academy.hasStartingPage()) {
            FilesInProcessFragment.FilesInProcessArgs args = new FilesInProcessFragment.FilesInProcessArgs();
            args.setAcademyId(academyId);
            args.setBlock(block);

            // The starting-page entry opens the in-process view for this block instead of a list.
            showProcessFragment(academyId, block);
        } else {
            // The superclass selection is updated before either branch, so the request builders
            // read the new category.
            setCategoryBlock(block);
            setLibraryCategory(category);
            // The branch checks the name cached from the previously shown category. With none
            // cached it shows the category, which fetches through ElementsTask; otherwise it runs
            // a new search, which loads page zero directly.
            if (AppUtils.nullIfEmpty(categoryName) == null)
                showCategory(block, category);
            else {
                showElements(block, category, searchQuery, true);
            }
        }
    }

    /**
     * Hides the library container and the search bar, then puts a FilesInProcessFragment in the
     * child slot. The child uses "fragmentTag", the tag that onUploadStatusLoaded and
     * onBlocksChanged look up. Upload counts are requested straight away so the new child receives
     * them.
     */
    public void showProcessFragment(int academyId, CategoryBlock block) {
        FragmentManager manager = getChildFragmentManager();
        fragmentContainer.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        FilesInProcessFragment.FilesInProcessArgs args = new FilesInProcessFragment.FilesInProcessArgs();
        args.setAcademyId(academyId);
        args.setGroupId(groupId);
        if (block != null)
            args.setBlock(block);

        FragmentTransaction transaction = manager.beginTransaction();
        FilesInProcessFragment containerFragment = FilesInProcessFragment.newInstance(args);
        transaction.replace(R.id.fragmentContainer, containerFragment, "fragmentTag");
        transaction.commit();
        loadUploadStatus();
    }

    public void showCategory(CategoryBlock block, Category category) {
        // Shows the list as a continuation rather than a new search, so a remembered query keeps
        // its search bar visible.
        showElements(block, category, searchQuery, false);
    }

    /**
     * Caches the category, rebuilds the chips and updates the superclass selection and query. It
     * then swaps in a new ElementsFragment configured before commit. The elementsFragment field
     * changes only when the new child calls onElementsFragmentAttached.
     */
    public void showElements(CategoryBlock block, Category category, String query, boolean newSearch) {

        if (category != null) {
            categoryName = category.getName();
            categoryId = category.getId();
            rebuildCategoryItems(categoryName, categoryId);
        }
        setCategoryBlock(block);
        setLibraryCategory(category);
        searchQuery = query;
        FragmentManager manager = getChildFragmentManager();
        fragmentContainer.setVisibility(View.VISIBLE);
        ElementsFragment containerFragment = ElementsFragment.newInstance(category);
        containerFragment.setSelection(block, category);
        containerFragment.setSearchQuery(query);
        containerFragment.setGroupId(groupId);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, containerFragment, "fragmentTag");
        transaction.commit();
        // The bar shows only for a non-empty query that is not a fresh search, so a newly
        // submitted query never displays the bar.
        searchBar.setVisibility(AppUtils.nullIfEmpty(searchQuery) != null && !newSearch ? View.VISIBLE : View.GONE);
        if (AppUtils.nullIfEmpty(searchQuery) != null && !newSearch)
            searchQueryText.setText(searchQuery);

        // A new search loads page zero and refreshes the upload counts. Otherwise the list is
        // fetched through ElementsTask.
        if (newSearch) {
            loadFirstPage();
            loadUploadStatus();
        } else
            fetchElements();
    }

    @Override
    public void onSearchSubmitted(CategoryBlock block, Category category, String query) {
        // Every submission runs as a new search, which hides the search bar and reloads page zero
        // with the given query.
        showElements(block, category, !query.isEmpty() ? query : "", true);
    }

    @Override
    public void openFilesInProcess() {
        // Opens the in-process list as a separate activity and passes only the group id.
        Intent startingPageIntent = new Intent(getActivity(), Activity_FilesInProcess.class);
        Bundle b = new Bundle();
        b.putInt("groupId", groupId);
        startingPageIntent.putExtras(b);
        getActivity().startActivity(startingPageIntent);
    }

    @Override
    public void setCreateButtonVisible(boolean visible) {
        // Group mode follows the flag alone. Otherwise the button also needs an academy that can
        // create content or is standalone, the same rule setupFabMenu applies.
        if (groupId > 0) {
            fabToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            fabToggle.setVisibility((app.getAcademy().canCreateContent() || app.getAcademy().isStandalone()) && visible ? View.VISIBLE : View.GONE);
        }
    }
}
