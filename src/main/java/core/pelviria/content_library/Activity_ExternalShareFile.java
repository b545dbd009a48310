/*
 * Receives a file shared from another app and hands it to an upload for the chosen academy.
 * onCreate requires a logged-in user (a current user id of at least 1) and a current academy with
 * the library enabled, and shows a status message and icon otherwise. When both hold, it shows an
 * AcademyPickerFragment, which asks for academies through onAcademiesRequested and reports the
 * choice through onAcademiesLoaded. That callback stores the academy and calls loadSharedFile,
 * which resolves the EXTRA_STREAM Uri with FilePickerUtils.FileUriTask and passes the result to
 * SharedFileLoadCallback. The callback side reads this activity's views and academy through the
 * static accessors.
 */
package core.pelviria.content_library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PelviriaActivity;

import java.util.ArrayList;

import qa.CourseFilter;
import miraro.pelviria.R;

public class Activity_ExternalShareFile extends PelviriaActivity implements AcademyPickerFragment.AcademyPickerListener {

    private Application_Pelviria app;
    private CourseFilter academy;
    private FrameLayout container;
    private Intent intent;
    private Activity_ExternalShareFile activity;
    private ProgressBar progressBar;
    private TextView messageView;
    private ImageView iconView;

    /**
     * Offers only the current academy, and only when its library is enabled; otherwise the
     * fragment gets an empty list. The second list passed here is always empty.
     */
    @Override
    public void onAcademiesRequested(AcademyPickerFragment fragment) {
        ArrayList<CourseFilter> selected = new ArrayList<>();
        CourseFilter currentAcademy = app.getAcademy();

        if (currentAcademy.isLibraryEnabled()) {
            selected.add(currentAcademy);
        }
        fragment.setAcademies(selected, new ArrayList<>());
    }

    @Override
    public void onAcademiesLoaded(int akind, ArrayList filters) {
        if (akind == 1) {
            academy = (CourseFilter) filters.get(0);

            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);

            loadSharedFile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below Android O the screen is locked to portrait.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.activityExternalShare);

        intent = getIntent();
        AppUtils.log(intent.getType());
        AppUtils.log(intent.getAction());

        app = (Application_Pelviria) getApplication();
        activity = this;

        setTitle(getString(R.string.shareTitle));
        getWindow().setBackgroundDrawableResource(R.drawable.windowBackground);

        container = (FrameLayout) findViewById(R.id.fragmentContainer);
        container.setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.messageText);
        messageView.setTypeface(AppUtils.typeface);
        messageView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        iconView = (ImageView) findViewById(R.id.statusIcon);

        // A user id below 1 counts as not logged in, so only the message and its icon stay
        // visible.
        if (app.getCurrentUserId() < 1) {
            messageView.setText(getString(R.string.notLoggedInMessage));
            iconView.setImageResource(R.drawable.iconNotLoggedIn);
            setTitle("");
            messageView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            CourseFilter currentAcademy = app.getAcademy();
            if (!currentAcademy.isLibraryEnabled()) {
                setTitle("");
                messageView.setText(getString(R.string.noAccessMessage));
                messageView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.iconNoAccess);
                container.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, AcademyPickerFragment.newInstance(false), "academies")
                        .commit();
                messageView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentAcademy", academy);
    }

    /**
     * Does nothing without a launching Intent. This activity is passed both as the owner and as
     * the PelviriaActivity the callback uses as context.
     */
    private void loadSharedFile() {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        FilePickerUtils.FileUriTask fileUriTask = new FilePickerUtils.FileUriTask(this, uri, new SharedFileLoadCallback(this, this, uri));
        fileUriTask.execute();
    }

    /**
     * Package-level accessors through which SharedFileDisplayRunnable updates this activity's
     * views and reads the chosen academy.
     */
    static FrameLayout getContainer(Activity_ExternalShareFile activity) {
        return activity.container;
    }

    static ProgressBar getProgressBar(Activity_ExternalShareFile activity) {
        return activity.progressBar;
    }

    static TextView getMessageView(Activity_ExternalShareFile activity) {
        return activity.messageView;
    }

    static Activity_ExternalShareFile getActivity(Activity_ExternalShareFile activity) {
        return activity.activity;
    }

    static ImageView getIconView(Activity_ExternalShareFile activity) {
        return activity.iconView;
    }

    static CourseFilter getAcademy(Activity_ExternalShareFile activity) {
        return activity.academy;
    }
}
