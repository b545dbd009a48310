/*
 * Shows one coaching session as a card: a header with the coach's and learner's names and a photo,
 * a row of action buttons, and the session's sections as tabs in a ViewPager2, with the first
 * section moved to a side pane on two-pane layouts. onCreate reads the session id, registers local
 * broadcast receivers and calls setupViews, which observes CoachingCardViewModel and requests the
 * session. onSessionLoaded then stores sessionData, binds the header and builds the tabs, and
 * almost every later method reads that shared sessionData. Section content loads the first time
 * its page is selected, and each finished update from the view model triggers a full reload plus a
 * listing broadcast. Hosted fragments call back through the listener interfaces implemented here
 * to open questions, edit or delete the session, download files and dismiss sign-off, and
 * updateButtons rebuilds the action row from the role flags and form progress after each change.
 */
package core.schoox.coaching.coaching_card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.pelviria.utils.AlertDialogFragment;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileEntry;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.PelviriaActivity;
import core.pelviria.coaching.coaching_card.Activity_CoachingEditSession;

import data.CoachingSession;
import data.EditSessionData;
import data.FormItemResponse;
import data.SectionList;
import data.SessionScope;
import data.SignOffRequirementType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import media.ImageItem;
import app.profile.ProfileLauncher;
import recurrence.RecurrenceDialog;
import recurrence.RecurrenceOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import miraro.pelviria.R;

/**
 * Implements the listener interface of each hosted fragment and dialog, so all their callbacks
 * land here and read or update the shared fields below; most of those fields are filled from
 * sessionData in bindSessionDetails and setupTabs.
 */
public class Activity_CoachingCard extends PelviriaActivity implements DetailsFragment.DetailsListener, FormFragment.FormListener, SignoffFragment.SignoffListener, NotesFragment.NotesListener, ManageFragment.ManageListener, AlertDialogFragment.AlertClickListener, RecurrenceDialog.RecurrenceListener, QuestionAdapter.QuestionListener {

    /**
     * These three are assigned only in two-pane layouts in setupViews, and the code touches them
     * only under isTwoPane.
     */
    private RelativeLayout pagerContainer;
    private LinearLayout sideContainer;
    private FrameLayout formContainer;
    private Button completeButton;
    private Button signoffButton;
    private Button acceptButton;
    private ImageView profileImage;
    private TextView coachNameText;
    private TextView learnerNameText;
    private TextView infoText;
    private LinearLayout actionsContainer;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Participant ids copied from sessionData in bindSessionDetails; they are compared with the
     * current user's id to derive the role flags and to pick the name used in download titles.
     */
    private long coachId;
    private long learnerId;
    private long sessionId;
    private long formId;
    /**
     * Sign-off type and requirement codes set in setupTabs; they stay 0 until a session carries
     * them, and a sessionType of 0 turns off sign-off handling in updateButtons and
     * onSessionUpdated.
     */
    private int sessionType;
    private int ruleType;
    /**
     * Endpoints taken from the session in setupTabs and passed to the view model when a page is
     * first selected or a refresh broadcast arrives.
     */
    private String formUrl;
    private String notesUrl;
    private String previousSessionUrl;
    /**
     * Set by each download request before the permission check, because the permission callback
     * arrives later and reads these fields instead of arguments.
     */
    private String downloadUrl;
    /**
     * Last attachment reported by the form fragment; onFormDownloadRequested appends it to the
     * base URL.
     */
    private String attachmentPath;
    private String notesLink;
    private String downloadType;
    /**
     * Form section passed to every loadForm call; -1 until sectionReceiver records a section.
     */
    private int selectedSection = -1;
    /**
     * Section descriptors from the session in tab order; in two-pane mode the first entry is
     * removed once it moves to the side pane, so indexes here match pager positions.
     */
    private ArrayList sections = new ArrayList<>();
    /**
     * Responses edited on the question screen and received by broadcast, kept at one per item id;
     * onAnswerSelected prefers them over the responses delivered with the form.
     */
    private ArrayList formItems = new ArrayList<>();
    /**
     * Each flag makes the first selection of its page the only one that triggers a load there; the
     * refresh receivers reload directly without checking them.
     */
    private boolean formLoaded;
    private boolean signoffLoaded;
    private boolean notesLoaded;
    private boolean previousSessionLoaded;
    /**
     * Guards the one-time adapter, callback and mediator setup so a reloaded session reuses the
     * existing pager.
     */
    private boolean tabsInitialized;
    /**
     * True when the inflated layout contains the two-pane container; decides whether the first
     * section goes to the side pane.
     */
    private boolean isTwoPane;
    private boolean isCanceled;
    private boolean isCompleted;
    private boolean hasAttachment;
    private boolean allowCompletedFormEdit;
    private boolean isCoachee;
    private boolean isCoachOrAdmin;
    /**
     * Set from a fragment to suppress the sign-off prompt; updateButtons clears it whenever it
     * takes a branch that does not show the prompt.
     */
    private boolean signoffDismissed;
    private CoachingCardViewModel viewModel;
    /**
     * Latest session from the view model, assigned even when it is null or an error, and read by
     * nearly every method afterwards.
     */
    private CoachingSession sessionData;
    private LinearLayout loadingView;
    private EditSessionData editSessionData;
    /**
     * Permission request whose answer goes to onPermissionResult to resume a pending download.
     */
    private ActivityResultLauncher storagePermissionLauncher;
    private BroadcastReceiver cardDetailsReceiver;
    private BroadcastReceiver formReceiver;
    private BroadcastReceiver sectionReceiver;
    private BroadcastReceiver signoffReceiver;
    private BroadcastReceiver formItemReceiver;
    /**
     * Starts the edit screen; its result is handled by onEditResult.
     */
    ActivityResultLauncher editSessionLauncher;

    /**
     * Both result launchers are registered here because registerForActivityResult must run before
     * the activity is started. The receivers are only built now and registered in onCreate; they
     * read viewModel when they fire, so they rely on onCreate having assigned it first.
     */
    public Activity_CoachingCard() {
        storagePermissionLauncher = registerForActivityResult(new RequestPermission(), granted -> onPermissionResult(granted));
        cardDetailsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the whole session with the current id when card details change
                // elsewhere.
                viewModel.loadSession(sessionId);
            }
        };
        formReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads the form for the section last recorded by sectionReceiver.
                viewModel.loadForm(formUrl, sessionId, selectedSection);
            }
        };
        sectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only records the section; the next form load uses it, and no load is started
                // here.
                if (intent.getExtras() != null) {
                    selectedSection = intent.getExtras().getInt("selectedSection");
                }
            }
        };
        signoffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                viewModel.loadSignoff(sessionId);
            }
        };
        formItemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    // The extra is read as a FormItemResponse, and its item id is the key used to
                    // match cached entries.
                    FormItemResponse formItem = (FormItemResponse) intent.getExtras().getSerializable("form");
                    // Replace the cached response for the same item, or add it
                    for (int i = 0; i < formItems.size(); i++) {
                        if (((FormItemResponse) formItems.get(i)).getItemId() == formItem.getItemId()) {
                            formItems.set(i, formItem);
                            return;
                        }
                    }
                    formItems.add(formItem);
                }
            }
        };
        editSessionLauncher = registerForActivityResult(new StartActivityForResult(), result -> onEditResult(result));
    }

    /**
     * Maps each pager position to the section at that index in the list given at construction and
     * creates fragments on demand. All but the form fragment are cached in fields and returned
     * again if the pager asks twice; the form fragment is built fresh each time so it receives the
     * current flags such as hasAttachment and isCompleted.
     */
    private class SessionPagerAdapter extends FragmentStateAdapter {
        private long sessionId;
        private ArrayList sections;
        private DetailsFragment detailsFragment;
        private FormFragment formFragment;
        private SignoffFragment signoffFragment;
        private NotesFragment notesFragment;
        private ManageFragment manageFragment;
        private PreviousSessionFragment previousSessionFragment;

        SessionPagerAdapter(FragmentActivity fa, ArrayList sections, long sessionId) {
            super(fa);
            this.sessionId = sessionId;
            this.sections = sections;
        }

        @Override
        public int getItemCount() {
            // One page per section in the list shared with the activity, so removing the two-pane
            // entry before construction keeps the count right.
            return sections.size();
        }

        @Override
        public Fragment createFragment(int position) {
            SectionList section = (SectionList) sections.get(position);
            switch (section.getName()) {
                case "details":
                    if (detailsFragment == null) {
                        detailsFragment = DetailsFragment.newInstance(sessionId, Activity_CoachingCard.this);
                    }
                    return detailsFragment;

                case "signoff":
                    if (signoffFragment == null) {
                        signoffFragment = SignoffFragment.newInstance(sessionId, coachId, learnerId, sessionType, ruleType, Activity_CoachingCard.this);
                    }
                    return signoffFragment;

                case "notes":
                    if (notesFragment == null) {
                        notesFragment = NotesFragment.newInstance(sessionId, notesUrl, notesLink, Activity_CoachingCard.this);
                    }
                    return notesFragment;

                case "form":
                    // Rebuilt on every call so the latest completion, attachment and edit flags
                    // reach the new fragment.
                    formFragment = FormFragment.newInstance(sessionId, formId, isCoachee, isCanceled, isCompleted, hasAttachment, allowCompletedFormEdit, Activity_CoachingCard.this, Activity_CoachingCard.this);
                    return formFragment;

                case "manage":
                    if (manageFragment == null) {
                        manageFragment = ManageFragment.newInstance(sessionId, Activity_CoachingCard.this);
                    }
                    return manageFragment;

                case "previousSession":
                    if (previousSessionFragment == null) {
                        previousSessionFragment = PreviousSessionFragment.newInstance(sessionId);
                    }
                    return previousSessionFragment;
            }
            // A section name outside the cases above produces no fragment.
            return null;
        }
    }

    /**
     * Decides whether the current user may still sign off under the session's requirement rule,
     * treating an empty or missing sign-off timestamp as not yet signed.
     */
    private boolean canSignOff() {
        SignOffRequirementType rule = SignOffRequirementType.findBy(ruleType);
        switch (rule) {
            case COACH_ONLY:
                return isCoachOrAdmin && AppUtils.nullIfEmpty(sessionData.getCoachSignOffAt()) == null;

            case COACHEE_ONLY:
                return isCoachee && AppUtils.nullIfEmpty(sessionData.getCoacheeSignOffAt()) == null;

            // Both alternatives need both timestamps empty, so once either party has signed nobody
            // else can; for example, with the coach signed and the coachee not, both roles get
            // false.
            case COACH_OR_COACHEE:
                return isCoachOrAdmin &&
                        AppUtils.nullIfEmpty(sessionData.getCoachSignOffAt()) == null &&
                        AppUtils.nullIfEmpty(sessionData.getCoacheeSignOffAt()) == null
                        || isCoachee && AppUtils.nullIfEmpty(sessionData.getCoacheeSignOffAt()) == null &&
                        AppUtils.nullIfEmpty(sessionData.getCoachSignOffAt()) == null;

            case BOTH:
                // Each party may sign while its own timestamp is empty, so the coachee can still
                // sign after the coach has.
                return isCoachOrAdmin && AppUtils.nullIfEmpty(sessionData.getCoachSignOffAt()) == null ||
                        isCoachee && AppUtils.nullIfEmpty(sessionData.getCoacheeSignOffAt()) == null;
        }
        // Reached when the rule matches none of the four cases.
        return false;
    }

    @Override
    public void onAttachmentSelected(String attachment, boolean removed) {
        this.attachmentPath = attachment;
        // A non-empty path with removed set still gives false, so a removed file no longer counts
        // while its path stays stored.
        hasAttachment = AppUtils.nullIfEmpty(attachment) != null && !removed;
    }

    @Override
    public void onFormDownloadRequested() {
        // Uses the stored attachment path; the URL and type go into fields because the permission
        // step may finish later.
        downloadUrl = AppUtils.baseUrl + attachmentPath;
        downloadType = "formDownload";
        downloadIfPermitted();
    }

    @Override
    public void onAnswerSelected(int section, int questionIndex, Question item) {
        FormItemResponse formItemResponse = new FormItemResponse();
        FormItemResponse selectedResponse = null;
        boolean edited = false;
        // Prefer a response edited locally over the one delivered with the form
        if (!formItems.isEmpty()) {
            for (Iterator<FormItemResponse> iterator = formItems.iterator(); iterator.hasNext(); ) {
                formItemResponse = iterator.next();
                if (formItemResponse.getItemId() == item.getResponse().getItemId()) {
                    edited = true;
                    selectedResponse = formItemResponse;
                    break;
                }
            }
        }
        if (!edited) {
            selectedResponse = item.getResponse();
        }
        // The question screen receives the item, the chosen response and the role and state flags
        // together with the section and index that locate the question.
        Intent intent = new Intent(Application_Pelviria.getInstance(), Activity_CoachingQuestion.class);
        intent.putExtra("questionIndex", questionIndex);
        intent.putExtra("selectedSection", section);
        intent.putExtra("formId", formId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("form", item);
        intent.putExtra("isCoachee", isCoachee);
        intent.putExtra("isCanceled", isCanceled);
        intent.putExtra("isCoachOrAdmin", isCoachOrAdmin);
        intent.putExtra("isCompleted", isCompleted);
        intent.putExtra("allowCompletedFormEditFromCoach", allowCompletedFormEdit);
        intent.putExtra("formItemResponse", selectedResponse);
        this.startActivity(intent);
    }

    @Override
    public void onEditSessionRequested(String deleteScope) {
        buildEditSessionData();
        Intent intent = new Intent(this, Activity_CoachingEditSession.class);
        intent.putExtra("edit_session_data", editSessionData);
        editSessionLauncher.launch(intent);
    }

    @Override
    public void onImageClicked(String image) {
        Intent intent = new Intent(this, Activity_ImageViewer.class);
        Bundle bundle = new Bundle();
        ImageItem imageUrl = new ImageItem(image);
        bundle.putSerializable("image", imageUrl);
        bundle.putBoolean("show_background", true);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void onRecurrenceConfirmed(String dialogTag, boolean positiveClicked, RecurrenceOption selected) {
        if (dialogTag.equalsIgnoreCase("recurring_delete_dialog")) {
            if (positiveClicked) {
                if (selected == null) {
                    return;
                }
                deleteForScope(selected.getTag());
            }
        }
    }

    @Override
    public void onAlertClick(String dialogTag, boolean positiveClicked, Serializable data) {
        if (dialogTag.equalsIgnoreCase("simple_delete_dialog")) {
            if (positiveClicked) {
                viewModel.deleteSession(sessionData.getDeleteUrl());
            }
        }
    }

    @Override
    public void onNotesDownloadRequested(String notesUrl) {
        downloadUrl = AppUtils.baseUrl + notesUrl;
        downloadType = "notesDownload";
        downloadIfPermitted();
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFormDownloadNamed(String formUrl) {
        downloadUrl = AppUtils.baseUrl + formUrl;
        downloadType = "formDownload";
        downloadIfPermitted();
    }

    @Override
    public void setSignoffDismissed(boolean signoffDismissed) {
        this.signoffDismissed = signoffDismissed;
    }

    /**
     * Collapses the whole action row when all four controls are gone so an empty bar takes no
     * space; callers must set the four visibilities first.
     */
    private void updateActionsVisibility() {
        if (infoText.getVisibility() == View.GONE &&
                completeButton.getVisibility() == View.GONE &&
                signoffButton.getVisibility() == View.GONE &&
                acceptButton.getVisibility() == View.GONE) {
            actionsContainer.setVisibility(View.GONE);
        } else {
            actionsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Its answer returns through onRecurrenceConfirmed under this tag, with the single-session
     * scope preselected.
     */
    private void showRecurringDeleteDialog() {

        RecurrenceDialog dialog = new RecurrenceDialog.Builder()
                .setDialogTag("recurring_delete_dialog")
                .setTitle(AppUtils.translate("Delete recurring session?"))
                .setPositiveText(AppUtils.translate("DELETE"))
                .setSelectedTag(SessionScope.SPECIFIC.getTag())
                .setOptions(buildRecurringOptions())
                .build();

        dialog.show(getSupportFragmentManager(), "recurring_delete_dialog");
    }

    /**
     * The answer arrives in onAlertClick under the simple_delete_dialog target id.
     */
    private void showSimpleDeleteDialog() {
        AlertDialogFragment simpleDeleteFragment = new AlertDialogFragment.Builder()
                .setTheme(R.style.delete)
                .setTargetId("simple_delete_dialog")
                .setMessage(AppUtils.translate("Delete session?"))
                .setCancelText(AppUtils.translate("CANCEL"))
                .setOkText(AppUtils.translate("DELETE"))
                .build();
        simpleDeleteFragment.show(getSupportFragmentManager(), "simple_delete_dialog");
    }

    /**
     * Offers only scopes whose delete URL is present, in the order specific, this and future, all;
     * a session with only an all-sessions URL yields one option.
     */
    private ArrayList buildRecurringOptions() {
        ArrayList options = new ArrayList<>();
        if (AppUtils.nullIfEmpty(sessionData.getDeleteSpecificUrl()) != null) {
            RecurrenceOption specific = new RecurrenceOption();
            specific.setTag(SessionScope.SPECIFIC.getTag());
            specific.setText(SessionScope.SPECIFIC.getText());
            options.add(specific);
        }
        if (AppUtils.nullIfEmpty(sessionData.getDeleteThisAndAllFutureUrl()) != null) {
            RecurrenceOption future = new RecurrenceOption();
            future.setTag(SessionScope.THIS_AND_FUTURE.getTag());
            future.setText(SessionScope.THIS_AND_FUTURE.getText());
            options.add(future);
        }
        if (AppUtils.nullIfEmpty(sessionData.getDeleteAllUrl()) != null) {
            RecurrenceOption all = new RecurrenceOption();
            all.setTag(SessionScope.ALL.getTag());
            all.setText(SessionScope.ALL.getText());
            options.add(all);
        }
        return options;
    }

    /**
     * Maps the chosen option's tag back to its delete URL; a tag matching no scope does nothing.
     */
    private void deleteForScope(int tag) {
        if (SessionScope.SPECIFIC.getTag() == tag) {
            viewModel.deleteSession(sessionData.getDeleteSpecificUrl());
        } else if (SessionScope.THIS_AND_FUTURE.getTag() == tag) {
            viewModel.deleteSession(sessionData.getDeleteThisAndAllFutureUrl());
        } else if (SessionScope.ALL.getTag() == tag) {
            viewModel.deleteSession(sessionData.getDeleteAllUrl());
        }
    }

    /**
     * Shown when complete is tapped while the session has no complete URL and not every form item
     * has an outcome.
     */
    public void showCompleteSessionDialog() {
        AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                .setMessage(AppUtils.translate("Complete all form items to continue"))
                .setOkText(AppUtils.translate("OK"))
                .build();
        fragment.show(getSupportFragmentManager(), "completeSessionDialog");
    }

    @Override
    public void onDialogAction(String type) {
        switch (type) {
            case "simple_delete":
                showSimpleDeleteDialog();
                break;

            case "recurring_delete":
                showRecurringDeleteDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_coaching_card);
        viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);
        LocalBroadcastManager.getInstance(this).registerReceiver(cardDetailsReceiver, new IntentFilter("update-coaching-card-details"));
        LocalBroadcastManager.getInstance(this).registerReceiver(formReceiver, new IntentFilter("update-coaching-card-form"));
        LocalBroadcastManager.getInstance(this).registerReceiver(sectionReceiver, new IntentFilter("update-coaching-form-selected-section"));
        LocalBroadcastManager.getInstance(this).registerReceiver(signoffReceiver, new IntentFilter("update-coaching-card-signoff"));
        // Registered through the application instance and unregistered the same way in onDestroy,
        // so both calls use the same manager.
        LocalBroadcastManager.getInstance(Application_Pelviria.getInstance()).registerReceiver(formItemReceiver, new IntentFilter("update-coaching-form-item"));
        // A recreated activity takes the id saved in onSaveInstanceState; otherwise the launching
        // intent supplies it, with 0 when the extra is absent.
        if (savedInstanceState == null) {
            sessionId = this.getIntent().getLongExtra("sessionId", 0);
        } else {
            sessionId = savedInstanceState.getLong("sessionId", 0);
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardDetailsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(formReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signoffReceiver);
        LocalBroadcastManager.getInstance(Application_Pelviria.getInstance()).unregisterReceiver(formItemReceiver);
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("sessionId", sessionId);
    }

    /**
     * Called from the pager callback with a position in the current sections list; details and
     * manage pages load nothing here.
     */
    public void onPageSelected(int position) {
        SectionList section = (SectionList) sections.get(position);
        // Each section's content is loaded the first time its page is shown
        switch (section.getName()) {
            case "form":
                if (!formLoaded) {
                    formLoaded = true;
                    viewModel.loadForm(formUrl, sessionId, selectedSection);
                }
                break;

            case "previousSession":
                if (!previousSessionLoaded) {
                    previousSessionLoaded = true;
                    viewModel.loadPreviousSession(previousSessionUrl, sessionId);
                }
                break;

            case "signoff":
                if (!signoffLoaded) {
                    signoffLoaded = true;
                    viewModel.loadSignoff(sessionId);
                }
                break;

            case "notes":
                if (!notesLoaded) {
                    notesLoaded = true;
                    viewModel.loadNotes(notesUrl, sessionId, 0);
                }
                break;
        }
        // The signoff page hides the signoff button since the user is already on it; a coach who
        // is not the coachee sees the complete button, while everyone else loses the info text.
        if (section.getName().equalsIgnoreCase("signoff")) {
            signoffButton.setVisibility(View.GONE);
            if (isCoachOrAdmin && !isCoachee) {
                completeButton.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
        } else {
            // Any other page rebuilds the full action row.
            updateButtons();
        }
    }

    private void setupViews() {
        setToolbarTitle(AppUtils.translate("Coaching"));
        // Two-pane mode is detected by whether the inflated layout contains the two-pane
        // container.
        isTwoPane = findViewById(R.id.pelviria_two_pane_layout) != null;
        if (isTwoPane) {
            pagerContainer = (RelativeLayout) findViewById(R.id.two_pane_tabs_container);
            sideContainer = (LinearLayout) findViewById(R.id.two_pane_side_content);
            formContainer = (FrameLayout) findViewById(R.id.pelviria_two_pane_layout);
        }
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        profileImage = (ImageView) findViewById(R.id.profile_img);
        ((TextView) findViewById(R.id.coach_txt)).setText(AppUtils.translate("Coach Name:"));
        coachNameText = (TextView) findViewById(R.id.coach_name_txt);
        ((TextView) findViewById(R.id.learner_txt)).setText(AppUtils.translate("Learner Name:"));
        learnerNameText = (TextView) findViewById(R.id.learner_name_txt);
        infoText = (TextView) findViewById(R.id.info_txt);
        completeButton = (Button) findViewById(R.id.complete_btn);
        completeButton.setText(AppUtils.translate("Complete Session"));
        signoffButton = (Button) findViewById(R.id.signoff_btn);
        signoffButton.setText(AppUtils.translate("Proceed to Signoff"));
        acceptButton = (Button) findViewById(R.id.accept_btn);
        acceptButton.setText(AppUtils.translate("Accept Session"));
        actionsContainer = (LinearLayout) findViewById(R.id.actions_container);
        viewPager = (ViewPager2) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Observers are attached before the first loadSession so its result reaches
        // onSessionLoaded.
        viewModel.sessionLiveData.observe(this, o -> onSessionLoaded((CoachingSession) o));
        viewModel.sessionUpdateResult.observe(this, o -> onSessionUpdated((FileEntry) o));
        viewModel.sectionUpdateResult.observe(this, o -> onSectionUpdated((FileEntry) o));
        viewModel.formUpdateResult.observe(this, o -> onFormUpdated((FileEntry) o));
        viewModel.signoffUpdateResult.observe(this, o -> onSignoffUpdated((FileEntry) o));
        viewModel.detailsResult.observe(this, o -> onDetailsLoaded((FileEntry) o));
        viewModel.loadSession(sessionId);
    }

    /**
     * True for session states 2 and 3, while isCompleted elsewhere counts only state 3.
     */
    private boolean isFinalized() {
        return sessionData.getState() == 3 || sessionData.getState() == 2;
    }

    /**
     * Converts the current time from seconds to milliseconds and returns true once the session's
     * start time is earlier than now.
     */
    private boolean isWithinEditWindow() {
        return sessionData.getStartTime() < (DateUtils.currentTimeSeconds() * 1000L);
    }

    private void buildEditSessionData() {
        // A form id of 0 is passed as -1, and the coachee name uses first and last name only,
        // without the middle name shown in the header.
        editSessionData = new EditSessionData(
                sessionData.getCoacheeId(),
                sessionData.getTopicId(),
                sessionData.getFormId() == 0L ? -1L : sessionData.getFormId(),
                sessionData.getRateType(),
                sessionData.getEventType(),
                sessionData.getLongitude(),
                sessionData.getLatitude(),
                sessionData.getCoacheeFirstName() + " " + sessionData.getCoacheeLastName(),
                sessionData.getCoacheePhotoUrl(),
                sessionData.getTopicTitle(),
                sessionData.getFormTitle(),
                sessionData.getDescription(),
                sessionData.getStartText(),
                sessionData.getEndText(),
                sessionData.getAddress(),
                sessionData.getCity(),
                sessionData.getCountry(),
                sessionData.getUpdateUrl(),
                sessionData.getEditAllUrl(),
                sessionData.getEditSpecificUrl(),
                sessionData.getEditThisAndAllFutureUrl(),
                isWithinEditWindow(),
                isFinalized(),
                sessionData.getRecurrence(),
                sessionData.getCustomFields());
    }

    /**
     * Attached when the current user is the coach, so it opens the coachee's profile, matching the
     * photo shown.
     */
    private void openCoachProfile(View view) {
        ProfileLauncher.openProfile(this, sessionData.getCoacheeId());
    }

    /**
     * Attached when the current user is the coachee; opens the coach's profile.
     */
    private void openLearnerProfile(View view) {
        ProfileLauncher.openProfile(this, sessionData.getCoachId());
    }

    /**
     * Attached for a viewer who is neither participant; opens the coach's profile, whose photo is
     * shown.
     */
    private void openUserProfile(View view) {
        ProfileLauncher.openProfile(this, sessionData.getCoachId());
    }

    /**
     * Always re-enables the button, undoing the disable from onCompleteClicked. With a complete
     * URL it is styled active, a tap completes the session and the info text is hidden; without
     * one it is styled inactive, and a tap shows the fill-the-form dialog unless outcome and item
     * counts are equal, in which case it gets no click listener.
     */
    private void styleCompleteButton(boolean hasUrl) {
        completeButton.setEnabled(true);
        if (hasUrl) {
            completeButton.setTextColor(ContextCompat.getColor(Activity_CoachingCard.this, R.color.complete_button_text_active));
            completeButton.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.complete_button_background_active));
            completeButton.setOnClickListener(this::onCompleteClicked);
            infoText.setVisibility(View.GONE);
        } else {
            completeButton.setTextColor(ContextCompat.getColor(Activity_CoachingCard.this, R.color.complete_button_text_inactive));
            completeButton.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.complete_button_background_inactive));
            completeButton.setOnClickListener(sessionData.getOutcomeCount() == sessionData.getItemCount() ? null : this::onCompleteBlocked);
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        SectionList section = (SectionList) sections.get(position);
        // Capitalizes the first letter of the section name for use as the translation key, so
        // notes becomes Notes; previousSession becomes PreviousSession, which the next check
        // matches and shows as Previous Session.
        String tabTitle = section.getName().substring(0, 1).toUpperCase() + section.getName().substring(1);
        if (tabTitle.equalsIgnoreCase("previoussession")) {
            tab.setText(AppUtils.translate("Previous Session"));
        } else {
            tab.setText(AppUtils.translate(tabTitle));
        }
    }

    /**
     * A null session or status code -1000 shows a generic error, and an emission still flagged as
     * loading is ignored until a finished one arrives; sessionData is replaced before these checks
     * in every case.
     */
    private void onSessionLoaded(CoachingSession sessionData) {
        this.sessionData = sessionData;
        if (sessionData == null || sessionData.getStatusCode() == -1000) {
            AppUtils.showGenericError(this);
        } else {
            if (sessionData.isLoading()) {
                return;
            }
            bindSession(sessionData);
        }
    }

    private void onSessionUpdated(FileEntry value) {
        // A false enabled flag is handled as the end of the update: the card and the listing
        // refresh, and sign-off data reloads when the session uses sign-off.
        if (!value.getEnabled()) {
            refreshSession();
            if (sessionType != 0) {
                viewModel.loadSignoff(sessionId);
            }
        }
    }

    private void onSectionUpdated(FileEntry value) {
        // Same pattern as onSessionUpdated without the sign-off reload.
        if (!value.getEnabled()) {
            refreshSession();
        }
    }

    private void onFormUpdated(FileEntry value) {
        if (!value.getEnabled()) {
            refreshSession();
        }
    }

    private void onSignoffUpdated(FileEntry value) {
        if (!value.getEnabled()) {
            refreshSession();
        }
    }

    private void downloadIfPermitted() {
        // Downloads right away when checkPermission returns true; the launcher is handed over so a
        // permission answer comes back to onPermissionResult, which downloads the same stored URL.
        if (PermissionUtils.checkPermission(this, storagePermissionLauncher, 1)) {
            downloadFile(downloadUrl);
        }
    }

    private void onPermissionResult(Boolean granted) {
        // A denied permission drops the pending download without a message.
        if (!granted) {
            return;
        }
        downloadFile(downloadUrl);
    }

    /**
     * Builds the title from the download type and the other party's displayed name: a coach
     * downloading a form gets Coaching Session with followed by the learner's name, while anyone
     * else gets the coach's name; the file is saved as pdf.
     */
    private void downloadFile(String url) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showMessage(this, "Enable internet connection to download");
        } else {
            String title = downloadType.equalsIgnoreCase("formDownload") ? "Coaching Session with " : "Session Notes with ";
            if (Application_Pelviria.getInstance().getCurrentUserId() == coachId) {
                title += learnerNameText.getText().toString();
            } else {
                title += coachNameText.getText().toString();
            }
            AppUtils.downloadFile(this, url, title, "pdf", true);
            AppUtils.showMessage(this, AppUtils.translate("Check your downloads"));
        }
    }

    private void onDetailsLoaded(FileEntry value) {
        // A null result or id -1000 shows a generic error; while the flag is enabled the loading
        // view stays up, and once it turns false the listing is told to refresh and the card
        // closes.
        if (value == null || value.getId() == -1000) {
            AppUtils.showGenericError(this);
            return;
        }
        loadingView.setVisibility(value.getEnabled() ? View.VISIBLE : View.GONE);
        if (value.getEnabled()) {
            return;
        }
        sendListingUpdate();
        finish();
    }

    private void onEditResult(ActivityResult result) {
        // RESULT_OK closes the card so the caller reloads the edited session.
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    /**
     * Disabled against repeat taps; styleCompleteButton enables it again when the coach's buttons
     * are rebuilt after the reload.
     */
    private void onCompleteClicked(View view) {
        view.setEnabled(false);
        viewModel.completeSession(sessionData.getCompleteUrl());
    }

    private void onCompleteBlocked(View view) {
        showCompleteSessionDialog();
    }

    private void onSignoffTabClicked(View view) {
        // The signoff page is looked up by name in the pager's sections. In two-pane mode the
        // first section moves to the side pane, so every pager position shifts down by one.
        showSignoffPage();
    }

    /**
     * Attached to the coachee's signoff button and moves the pager the same way as
     * onSignoffTabClicked.
     */
    private void onSignoffTabClickedAlt(View view) {
        showSignoffPage();
    }

    /**
     * Jumps to the first section named signoff, ignoring case; if none is in the pager, nothing
     * happens.
     */
    private void showSignoffPage() {
        for (int i = 0; i < sections.size(); i++) {
            if (((SectionList) sections.get(i)).getName().equalsIgnoreCase("signoff")) {
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    /**
     * Disabled against repeat taps and posts to the reattend URL; updateButtons enables it again
     * when the session is rebound.
     */
    private void onAcceptClicked(View view) {
        view.setEnabled(false);
        viewModel.acceptSession(sessionData.getReattendUrl());
    }

    /**
     * Shows the loading view, tells the listing to refresh and reloads the session; the loading
     * view is hidden again through hideLoading or onDetailsLoaded.
     */
    private void refreshSession() {
        loadingView.setVisibility(View.VISIBLE);
        sendListingUpdate();
        viewModel.loadSession(sessionId);
    }

    private void sendListingUpdate() {
        // Sent locally with no extras; listeners for update-coaching-listing decide what to
        // reload.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-coaching-listing"));
    }

    /**
     * The header is bound before the tabs because setupTabs and updateButtons read the role and
     * state flags that bindSessionDetails sets.
     */
    private void bindSession(CoachingSession sessionData) {
        if (sessionData != null) {
            bindSessionDetails();
            setupTabs();
        } else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void bindSessionDetails() {
        coachId = sessionData.getCoachId();
        learnerId = sessionData.getCoacheeId();
        // A user who is both the coachee and an admin gets both flags true, and updateButtons then
        // takes the coachee branch.
        isCoachee = Application_Pelviria.getInstance().getCurrentUserId() == learnerId;
        isCoachOrAdmin = Application_Pelviria.getInstance().getCurrentUserId() == coachId || Application_Pelviria.getInstance().getAcademy().isAdmin();
        // Canceled comes from the status field and completed from the state field, two separate
        // values of the session.
        isCanceled = sessionData.getStatus() == 2;
        isCompleted = sessionData.getState() == 3;
        allowCompletedFormEdit = sessionData.isAllowCompletedFormEditFromCoach();
        String coachPhotoUrl;
        // Show the other participant's photo
        if (sessionData.getCoachId() == Application_Pelviria.getInstance().getCurrentUserId()) {
            coachPhotoUrl = sessionData.getCoacheePhotoUrl();
            profileImage.setOnClickListener(this::openCoachProfile);
        } else if (sessionData.getCoacheeId() == Application_Pelviria.getInstance().getCurrentUserId()) {
            coachPhotoUrl = sessionData.getCoachPhotoUrl();
            profileImage.setOnClickListener(this::openLearnerProfile);
        } else {
            coachPhotoUrl = sessionData.getCoachPhotoUrl();
            profileImage.setOnClickListener(this::openUserProfile);
        }
        Picasso.get()
                .load(coachPhotoUrl)
                .fit()
                .placeholder(R.drawable.profile_placeholder)
                .error(R.drawable.profile_placeholder)
                .into(profileImage);
        String coachName;
        // The middle name is inserted only when non-empty, so first A, empty middle and last B
        // gives A B.
        if (AppUtils.nullIfEmpty(sessionData.getCoachMiddleName()) != null) {
            coachName = sessionData.getCoachFirstName() + " " + sessionData.getCoachMiddleName() + " " + sessionData.getCoachLastName();
        } else {
            coachName = sessionData.getCoachFirstName() + " " + sessionData.getCoachLastName();
        }
        coachNameText.setText(coachName);
        String coacheeName;
        if (AppUtils.nullIfEmpty(sessionData.getCoacheeMiddleName()) != null) {
            coacheeName = sessionData.getCoacheeFirstName() + " " + sessionData.getCoacheeMiddleName() + " " + sessionData.getCoacheeLastName();
        } else {
            coacheeName = sessionData.getCoacheeFirstName() + " " + sessionData.getCoacheeLastName();
        }
        learnerNameText.setText(coacheeName);
    }

    /**
     * Runs on every session load: copies URLs and codes from the session, then lays out the
     * sections and rebuilds the action row.
     */
    private void setupTabs() {
        sections = sessionData.getLinkedIds();
        formUrl = sessionData.getFormHref();
        // Notes are requested with only their text and creation time fields.
        notesUrl = sessionData.getNotesHref() + "?fields=text,creationTime";
        notesLink = sessionData.getAddNoteUrl();
        previousSessionUrl = sessionData.getLastSessionHref();
        formId = sessionData.getFormId();
        // A missing sign-off type or requirement keeps the previous value, which is 0 on the first
        // load.
        if (sessionData.getSignOffType() != null) {
            sessionType = sessionData.getSignOffType().getType();
        }
        if (sessionData.getSignOffRequirement() != null) {
            ruleType = sessionData.getSignOffRequirement().getType();
        }
        // With no sections the pager, tabs and side form are hidden, and the method returns before
        // updateButtons, leaving the action row as it was.
        if (sections.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            if (isTwoPane) {
                formContainer.setVisibility(View.GONE);
            }
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        if (isTwoPane) {
            // In two-pane mode the first section is shown beside the tabs
            formContainer.setVisibility(View.VISIBLE);
            // With sections details, form and signoff, details goes to the side pane and form and
            // signoff become pager positions 0 and 1; if details was the only section, the pager
            // goes full width and the buttons refresh before returning.
            SectionList firstSection = (SectionList) sections.get(0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment f = createSectionFragment(firstSection.getName());
            ft.replace(R.id.pelviria_two_pane_layout, f);
            ft.commitNow();
            sections.remove(0);
            boolean noMoreSections = sections.size() == 0;
            setPagerLayout(noMoreSections);
            if (noMoreSections) {
                updateButtons();
                return;
            }
        } else {
            FrameLayout tabs = (FrameLayout) findViewById(R.id.tabContainer);
            // A single section needs no tab strip.
            if (sections.size() == 1) {
                tabs.setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.VISIBLE);
            }
        }
        if (!tabsInitialized) {
            // The offscreen limit equals the section count, so each page's fragment stays alive
            // once created; page changes are forwarded to onPageSelected for lazy loading and
            // button updates.
            viewPager.setOffscreenPageLimit(sections.size());
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    Activity_CoachingCard.this.onPageSelected(position);
                }
            });
            SessionPagerAdapter adapter = new SessionPagerAdapter(this, sections, sessionId);
            viewPager.setAdapter(adapter);
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position))
                    .attach();
            tabsInitialized = true;
        }
        updateButtons();
    }

    /**
     * With no pager sections left the side container is hidden and the pager fills the width;
     * otherwise the pager is fixed at 384 dp and the side container is shown.
     */
    private void setPagerLayout(boolean fullWidth) {
        LinearLayout.LayoutParams params;
        if (fullWidth) {
            sideContainer.setVisibility(View.GONE);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            sideContainer.setVisibility(View.VISIBLE);
            params = new LinearLayout.LayoutParams(AppUtils.dpToPx(384), LinearLayout.LayoutParams.MATCH_PARENT);
        }
        pagerContainer.setLayoutParams(params);
    }

    /**
     * Builds a new fragment on each call for the side pane; any name not listed, including
     * details, yields the details fragment.
     */
    private Fragment createSectionFragment(String name) {
        switch (name) {
            case "signoff":
                return SignoffFragment.newInstance(sessionId, coachId, learnerId, sessionType, ruleType, this);

            case "notes":
                return NotesFragment.newInstance(sessionId, notesUrl, notesLink, this);

            case "form":
                return FormFragment.newInstance(sessionId, formId, isCoachee, isCanceled, isCompleted, hasAttachment, allowCompletedFormEdit, this, this);

            case "manage":
                return ManageFragment.newInstance(sessionId, this);

            case "previousSession":
                return PreviousSessionFragment.newInstance(sessionId);

        }
        return DetailsFragment.newInstance(sessionId, this);
    }

    /**
     * Starts with all four controls hidden and shows only what the current role and form progress
     * allow; in state 3 only the accept button is considered.
     */
    private void updateButtons() {
        infoText.setVisibility(View.GONE);
        completeButton.setVisibility(View.GONE);
        signoffButton.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        if (sessionData.getState() != 3) {
            if (isCoachOrAdmin && !isCoachee) {
                if (sessionType != 0) {
                    // For a coach with sign-off on, 4 of 4 items with an outcome and sign-off
                    // still open shows the info text with the signoff button, while 3 of 4 shows
                    // the fill-the-form text with the complete button.
                    if (sessionData.getOutcomeCount() == sessionData.getItemCount()) {
                        if (canSignOff() && !signoffDismissed) {
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(AppUtils.translate("Signoff to Complete the Session"));
                            signoffButton.setVisibility(View.VISIBLE);
                            signoffButton.setOnClickListener(v -> onSignoffTabClicked(v));
                        } else {
                            // The dismissal lasts for one rebuild: this branch clears it, so the
                            // prompt can return on the next call.
                            signoffDismissed = false;
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setText(AppUtils.translate("Signoff to Complete the Session"));
                            completeButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        infoText.setVisibility(View.VISIBLE);
                        infoText.setText(AppUtils.translate("Fill the Form to make signoff available"));
                        completeButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    completeButton.setVisibility(View.VISIBLE);
                }
                // Styling runs after the text is chosen, so a present complete URL hides the info
                // text again.
                styleCompleteButton(AppUtils.nullIfEmpty(sessionData.getCompleteUrl()) != null);
            } else if (isCoachee) {
                // A coachee never sees the complete button and is offered sign-off only when every
                // form item has an outcome.
                completeButton.setVisibility(View.GONE);
                if (sessionType != 0 && sessionData.getOutcomeCount() == sessionData.getItemCount()) {
                    if (canSignOff() && !signoffDismissed) {
                        infoText.setVisibility(View.GONE);
                        signoffButton.setVisibility(View.VISIBLE);
                        signoffButton.setOnClickListener(v -> onSignoffTabClickedAlt(v));
                    } else {
                        signoffDismissed = false;
                    }
                }
            }
        }
        // The accept button depends only on the reattend URL, regardless of state or role.
        if (AppUtils.nullIfEmpty(sessionData.getReattendUrl()) != null) {
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setEnabled(true);
            acceptButton.setOnClickListener(v -> onAcceptClicked(v));
        } else {
            acceptButton.setVisibility(View.GONE);
        }
        updateActionsVisibility();
    }
}
