/*
 * Shows the per-user course actions (unassign, unlock, mark completed, retake, change due date and
 * edit completion info) and sends the chosen one to a CourseUserViewModel shared with the
 * activity. onCreateView reads the course and user ids, sets up labels and buttons through
 * bindActionViews, and observes five LiveData streams. A user course arriving on userCourse drives
 * bindUserCourse, which sets which sections show, fills the fields and wires the buttons. A click
 * either saves completion info at once or opens an AlertDialogFragment whose target id is the
 * button's integer tag, and onAlertClick turns that tag back into a view model call. Date pickers
 * answer through onDatePicked with the same numbers, so button tags, dialog ids, picker tags and
 * applyInputs cases must stay in step.
 */
package app.course.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileEntry;

import courselock.LockStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiResult;

import miraro.pelviria.R;

import courseuser.CourseUserViewModel;
import courseuser.UserCourse;

/**
 * Action panel fragment that hosts course user action forms.
 * Communicates with parent via ActionListener interface.
 */
public class CourseUserActionFragment extends CategoryFragment
        implements AlertDialogFragment.AlertClickListener, DatePickerFragment.CustomFieldListener {

    /**
     * Callbacks to the host: onRefresh runs when a course status entry arrives not enabled,
     * onDataChanged when a pending entry arrives not enabled, and onCompletionSaved when the error
     * dialog is dismissed for a result with code 200.
     */
    public interface ActionListener {
        void onRefresh();
        void onDataChanged();
        void onCompletionSaved();
    }

    /**
     * Root view from onCreateView; bindUserCourse and validateCompletionTime look up sections and
     * the save button through it, so they can only run after the view exists.
     */
    private View v;
    /**
     * Obtained with the activity as owner, so every fragment of the same activity gets this one
     * instance and its LiveData values.
     */
    private CourseUserViewModel mViewModel;
    /**
     * Set by newInstance or recovered in onAttach; it is not written to the saved state bundle.
     */
    private ActionListener listener;

    /**
     * Read from saved state or arguments in onCreateView and passed unchanged to every view model
     * call; both stay 0 if neither bundle is present.
     */
    private long courseId;
    private long userId;
    /**
     * Last user course bound by onUserCourseChanged; onDatePicked writes picked dates into it and
     * onLockStatusChanged hands it to the confirm dialog, and it is null until a first value is
     * bound.
     */
    private UserCourse currentUserCourse;
    /**
     * True when the completion time is anything but "0:00:00" (ignoring case); it changes the
     * message for action 1 and the OK button text in showConfirmDialog.
     */
    private boolean hasEstimatedDuration;

    // Action panel
    private LinearLayout actionPanel;
    /**
     * bindUserCourse only ever sets this layout visible, for courses where isGo1Course is true.
     */
    private RelativeLayout go1NoticeLayout;
    private TextView go1NoticeText;
    /**
     * Holds the six action buttons tagged in bindActionViews; click listeners are attached only in
     * bindUserCourse, so the buttons do nothing until a user course is bound.
     */
    private ArrayList<Button> actionButtons;

    // Retake
    private TextView newDueDateText;

    // Change due date
    private TextView changeDueDateText;

    // Completion info
    private TextView completionDateText;
    private TextView completionTimeText;
    private TextView externalIdText;

    // Message
    private EditText message;

    // Unassign
    private CheckBox excludeCheckbox;

    /**
     * Swaps the checkbox drawable to match its checked state; the checked state itself is read in
     * onAlertClick for the unassign action.
     */
    private final CompoundButton.OnCheckedChangeListener checkboxListener = (checkbox, isChecked) -> {
        checkbox.setButtonDrawable(isChecked ? R.drawable.checkboxChecked : R.drawable.checkboxUnchecked);
    };

    /**
     * The ids go into the arguments bundle so they survive recreation, while the listener is held
     * only in the field and is lost with the instance.
     */
    public static CourseUserActionFragment newInstance(long courseId, long userId, ActionListener listener) {
        CourseUserActionFragment fragment = new CourseUserActionFragment();
        Bundle args = new Bundle();
        args.putLong("courseId", courseId);
        args.putLong("userId", userId);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After recreation the listener field is empty, so it is taken again from the host.
        if (listener == null) {
            if (getParentFragment() instanceof ActionListener) {
                listener = (ActionListener) getParentFragment();
            } else if (context instanceof ActionListener) {
                listener = (ActionListener) context;
            }
        }
        // Fetched here, before onCreateView, because the observers registered there need it.
        mViewModel = new ViewModelProvider(requireActivity()).get(CourseUserViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment system attaches the returned view itself.
        v = inflater.inflate(R.layout.fragmentCourseUserActions, null);

        // Saved state is read before arguments; both use the same keys, so either gives the same
        // ids.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getLong("courseId");
            userId = savedInstanceState.getLong("userId");
        } else if (getArguments() != null) {
            courseId = getArguments().getLong("courseId");
            userId = getArguments().getLong("userId");
        }

        actionPanel = v.findViewById(R.id.actionPanel);
        go1NoticeLayout = v.findViewById(R.id.go1Notice);
        go1NoticeText = v.findViewById(R.id.go1NoticeText);

        // Observe LiveData
        mViewModel.userCourse.observe(getViewLifecycleOwner(), this::onUserCourseChanged);
        mViewModel.courseStatus.observe(getViewLifecycleOwner(), this::onCourseStatusUpdated);
        mViewModel.lockStatus.observe(getViewLifecycleOwner(), this::onLockStatusChanged);
        mViewModel.error.observe(getViewLifecycleOwner(), this::onErrorResult);
        mViewModel.pending.observe(getViewLifecycleOwner(), this::onPendingChanged);

        // Runs after the observers are registered, which still works because LiveData only
        // delivers values once the view lifecycle is started, after onCreateView returns, so every
        // field used by bindUserCourse is assigned by then.
        bindActionViews(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Ids are stored so onCreateView can restore them after recreation.
        outState.putLong("courseId", courseId);
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }

    // ── LiveData observers ──

    private void onUserCourseChanged(UserCourse userCourse) {
        // Null values are ignored and leave the panel as it is.
        if (userCourse == null) return;

        // The panel shows when the value is enabled, but the form is bound and currentUserCourse
        // replaced only when it is not enabled, so an enabled value leaves the fields unchanged.
        actionPanel.setVisibility(userCourse.isEnabled() ? View.VISIBLE : View.GONE);

        if (!userCourse.isEnabled()) {
            currentUserCourse = userCourse;
            bindUserCourse(userCourse);
        }
    }

    /**
     * Unlike the other observers, this always shows the panel, and it asks the host to refresh
     * when the entry is not enabled.
     */
    private void onCourseStatusUpdated(FileEntry fileEntry) {
        if (fileEntry == null) return;
        actionPanel.setVisibility(View.VISIBLE);

        if (!fileEntry.getEnabled()) {
            listener.onRefresh();
        }
    }

    private void onLockStatusChanged(LockStatus lockStatus) {
        if (lockStatus == null) return;
        actionPanel.setVisibility(lockStatus.isEnabled() ? View.VISIBLE : View.GONE);

        // Only a disabled status with code 1 reopens the confirm dialog, using the status message
        // and action 5, so a positive click goes through applyInputs case 5 and updateUserCourse
        // with action 5.
        if (!lockStatus.isEnabled() && lockStatus.getCode() == 1) {
            showConfirmDialog(currentUserCourse, lockStatus.getMessage(), 5);
        }
    }

    private void onErrorResult(ApiResult result) {
        if (result == null) return;
        // A result that is not enabled hides the panel and opens a non-cancelable error dialog.
        actionPanel.setVisibility(result.isEnabled() ? View.VISIBLE : View.GONE);

        if (!result.isEnabled()) {
            showErrorDialog(result);
        }
    }

    private void onPendingChanged(FileEntry fileEntry) {
        if (fileEntry == null) return;
        // A disabled pending entry hides the panel and tells the host its data changed.
        actionPanel.setVisibility(fileEntry.getEnabled() ? View.VISIBLE : View.GONE);

        if (!fileEntry.getEnabled()) {
            listener.onDataChanged();
        }
    }

    // ── Bind user course data ──

    private void bindUserCourse(UserCourse userCourse) {
        // Shown only for a course not yet completed that can be marked completed; a completed
        // course hides it even when canMarkCompleted is true.
        int finishedVisibility = (!userCourse.isCompleted() && userCourse.canMarkCompleted()) ? View.VISIBLE : View.GONE;
        int remakeVisibility = userCourse.canRetake() ? View.VISIBLE : View.GONE;
        int completionVisibility = userCourse.canEditCompletion() ? View.VISIBLE : View.GONE;
        int dueDateChangeVisibility = userCourse.canChangeDueDate() ? View.VISIBLE : View.GONE;
        int unlockVisibility = userCourse.canUnlock() ? View.VISIBLE : View.GONE;

        // The estimated duration and missed due date sections share one condition (locked and has
        // a lock), while the lock course section needs an unlocked course with a lock that is not
        // overridden.
        int estimatedDurationVisibility = userCourse.isLocked() && userCourse.hasLock() ? View.VISIBLE : View.GONE;
        int lockCourseVisibility = !userCourse.isLocked() && userCourse.hasLock() && !userCourse.isLockOverridden() ? View.VISIBLE : View.GONE;
        int missedDueDateVisibility = userCourse.isLocked() && userCourse.hasLock() ? View.VISIBLE : View.GONE;

        boolean hasGo1Notice = userCourse.isGo1Course();

        v.findViewById(R.id.finishedSection).setVisibility(finishedVisibility);
        v.findViewById(R.id.remakeSection).setVisibility(remakeVisibility);
        v.findViewById(R.id.completionSection).setVisibility(completionVisibility);
        v.findViewById(R.id.dueDateChangeSection).setVisibility(dueDateChangeVisibility);
        v.findViewById(R.id.unlockSection).setVisibility(unlockVisibility);
        v.findViewById(R.id.estimatedDurationSection).setVisibility(estimatedDurationVisibility);
        v.findViewById(R.id.lockCourseSection).setVisibility(lockCourseVisibility);
        v.findViewById(R.id.missedDueDateSection).setVisibility(missedDueDateVisibility);

        // The title shows when any listed section is visible; remake visibility is not part of
        // this check.
        v.findViewById(R.id.actionsTitle).setVisibility(
                finishedVisibility == View.VISIBLE || completionVisibility == View.VISIBLE
                        || dueDateChangeVisibility == View.VISIBLE || estimatedDurationVisibility == View.VISIBLE
                        || lockCourseVisibility == View.VISIBLE || missedDueDateVisibility == View.VISIBLE
                        || unlockVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);

        // Example: "0:00:00" gives false and "1:30:00" gives true.
        hasEstimatedDuration = !userCourse.getCompletionTime().equalsIgnoreCase("0:00:00");

        // Due dates are stored in seconds and multiplied by 1000 for formatting; 0 means no date
        // and leaves the text empty so the hint shows.
        newDueDateText.setText(userCourse.getDueDate() != 0 ? DateUtils.formatTimestamp(userCourse.getDueDate() * 1000) : "");
        newDueDateText.setOnClickListener(this::pickNewDueDate);

        changeDueDateText.setText(userCourse.getDueDate() != 0 ? DateUtils.formatTimestamp(userCourse.getDueDate() * 1000) : "");
        changeDueDateText.setOnClickListener(this::pickChangeDueDate);

        completionDateText.setText(userCourse.getCompletionDate() != 0 ? DateUtils.formatTimestamp(userCourse.getCompletionDate() * 1000) : "");
        // Carries 4, the same number onDatePicked uses for the completion date field.
        completionDateText.setTag(4);
        completionDateText.setOnClickListener(v -> pickCompletionDate(userCourse, v));

        completionTimeText.setText(userCourse.getCompletionTime());
        // A field that can't be edited is disabled and greyed; an editable one is enabled and gets
        // a watcher that checks the format after every edit.
        if (!userCourse.isCompletionTimeEditable()) {
            completionTimeText.setEnabled(false);
            completionTimeText.setTextColor(ContextCompat.getColor(Application_Pelviria.getInstance(), R.color.disabledText));
            completionTimeText.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.disabledFieldBackground));
        } else {
            completionTimeText.setEnabled(true);
            completionTimeText.setTextColor(ContextCompat.getColor(Application_Pelviria.getInstance(), R.color.primaryText));
            completionTimeText.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.fieldBackground));

            // A new watcher is added on every bind where the time is editable.
            completionTimeText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                    validateCompletionTime();
                }
            });
        }

        // A null or empty external id is shown as empty text.
        externalIdText.setText(AppUtils.nullIfEmpty(userCourse.getExternalId()) == null ? "" : userCourse.getExternalId());

        // A null or empty message shows as empty text, and the field's enabled state and
        // background follow isMessageEditable.
        message.setText(AppUtils.nullIfEmpty(userCourse.getMessage()) != null ? userCourse.getMessage() : "");
        message.setEnabled(userCourse.isMessageEditable());
        message.setBackground(userCourse.isMessageEditable()
                ? ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.fieldBackground)
                : ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.inactiveFieldBackground));

        // Set action button listeners
        for (Button button : actionButtons) {
            // Each listener captures the userCourse of this bind, so confirm dialogs carry that
            // instance as their data.
            button.setOnClickListener(b -> onActionClicked(userCourse, b));
        }

        if (hasGo1Notice) {
            go1NoticeLayout.setVisibility(View.VISIBLE);
            go1NoticeText.setText(AppUtils.translate("Marking this course as complete will update your progress in your academy, but it won\u2019t update in Go1."));
        }
    }

    private void bindActionViews(View root) {
        // Fresh list on each view creation; the order of adds below has no effect because each
        // button is identified by its tag.
        actionButtons = new ArrayList<>();

        // Unassign
        TextView removeTitle = root.findViewById(R.id.removeTitle);
        removeTitle.setText(AppUtils.translate("Remove team member from this course"));
        TextView excludeLabel = root.findViewById(R.id.excludeLabel);
        excludeLabel.setText(AppUtils.translate("Exclude from assignment rules"));
        excludeCheckbox = root.findViewById(R.id.excludeCheckbox);
        excludeCheckbox.setOnCheckedChangeListener(checkboxListener);
        Button unassignBtn = root.findViewById(R.id.unassignButton);
        unassignBtn.setText(AppUtils.translate("Unassign"));
        // Tag 6 is handled apart in onAlertClick, where the exclude checkbox picks the status
        // value sent.
        unassignBtn.setTag(6);
        actionButtons.add(unassignBtn);

        // Course lock / Unlock
        TextView lockTitle = root.findViewById(R.id.lockTitle);
        lockTitle.setText(AppUtils.translate("Course lock"));
        TextView unlockTitle = root.findViewById(R.id.unlockTitle);
        unlockTitle.setText(AppUtils.translate("User missed due date and course has been locked"));
        Button unlockBtn = root.findViewById(R.id.unlockButton);
        unlockBtn.setText(AppUtils.translate("Unlock"));
        // Tag 8 leads to unlockCourse rather than updateUserCourse.
        unlockBtn.setTag(8);
        actionButtons.add(unlockBtn);

        // Complete
        TextView completeTitle = root.findViewById(R.id.completeTitle);
        completeTitle.setText(AppUtils.translate("Mark Course as Completed"));
        Button completeBtn = root.findViewById(R.id.completeButton);
        completeBtn.setText(AppUtils.translate("Mark as Completed"));
        // applyInputs has no case 1, so the completed action sends the user course unchanged.
        completeBtn.setTag(1);
        actionButtons.add(completeBtn);

        // Retake
        TextView retakeTitle = root.findViewById(R.id.retakeTitle);
        retakeTitle.setText(AppUtils.translate("Retake course"));
        TextView retakeDueTitle = root.findViewById(R.id.retakeDueTitle);
        retakeDueTitle.setText(AppUtils.translate("New due date"));
        newDueDateText = root.findViewById(R.id.newDueDate);
        newDueDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        // Same number as the retake button, and as the picker tag used by pickNewDueDate.
        newDueDateText.setTag(2);
        ImageView clearNewDue = root.findViewById(R.id.clearNewDueDate);
        clearNewDue.setOnClickListener(this::clearNewDueDate);
        Button remakeBtn = root.findViewById(R.id.remakeButton);
        remakeBtn.setText(AppUtils.translate("Oblige to retake"));
        // The retake action gets its own warning text in onActionClicked.
        remakeBtn.setTag(2);
        actionButtons.add(remakeBtn);

        // Change due date
        TextView changeDueTitle = root.findViewById(R.id.changeDueTitle);
        changeDueTitle.setText(AppUtils.translate("Change due date"));
        TextView changeDueDesc = root.findViewById(R.id.changeDueDescription);
        changeDueDesc.setText(AppUtils.translate("New due date"));
        changeDueDateText = root.findViewById(R.id.changeDueDate);
        changeDueDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        // Same number as the save button, and as the picker tag used by pickChangeDueDate.
        changeDueDateText.setTag(3);
        ImageView clearChangeDue = root.findViewById(R.id.clearChangeDueDate);
        clearChangeDue.setOnClickListener(this::clearChangeDueDate);
        Button saveDueBtn = root.findViewById(R.id.saveDueDateButton);
        saveDueBtn.setText(AppUtils.translate("Save"));
        saveDueBtn.setTag(3);
        actionButtons.add(saveDueBtn);

        // Change completion info
        TextView completionTitle = root.findViewById(R.id.completionTitle);
        completionTitle.setText(AppUtils.translate("Change completion info"));
        TextView completionDateLabel = root.findViewById(R.id.completionDateLabel);
        completionDateLabel.setText(AppUtils.translate("Completion Date"));
        completionDateText = root.findViewById(R.id.completionDate);
        completionDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        TextView completionTimeLabel = root.findViewById(R.id.completionTimeLabel);
        completionTimeLabel.setText(AppUtils.translate("Completion Time"));
        completionTimeText = root.findViewById(R.id.completionTime);
        completionTimeText.setHint(String.format(AppUtils.translate("e.g. %s"), "1:30:00"));
        TextView externalIdLabel = root.findViewById(R.id.externalIdLabel);
        externalIdLabel.setText(AppUtils.translate("Completion External ID"));
        externalIdText = root.findViewById(R.id.externalId);
        externalIdText.setHint(AppUtils.translate("e.g.4326643"));
        TextView messageLabel = root.findViewById(R.id.messageLabel);
        messageLabel.setText(AppUtils.translate("Leave an internal message"));
        message = root.findViewById(R.id.message);
        message.setHint(AppUtils.translate("Write message..."));
        Button saveCompletionBtn = root.findViewById(R.id.saveCompletionButton);
        saveCompletionBtn.setText(AppUtils.translate("Save"));
        // Tag 5 skips the confirm dialog and saves at once through saveCompletionInfo.
        saveCompletionBtn.setTag(5);
        actionButtons.add(saveCompletionBtn);
    }

    // ── Action handlers ──

    // The button tag holds the action type
    private void onActionClicked(UserCourse userCourse, View button) {
        // The cast relies on every button in actionButtons having an Integer tag, which
        // bindActionViews sets for all six.
        int tag = (int) button.getTag();
        if (tag == 5) {
            saveCompletionInfo(userCourse);
        } else if (tag == 2) {
            showConfirmDialog(userCourse, AppUtils.translate("This will reset user\u2019s progress. You can add due date later."), tag);
        } else {
            showConfirmDialog(userCourse, null, tag);
        }
    }

    private void saveCompletionInfo(UserCourse userCourse) {
        // Copies the date, time, external id and message fields into the course before the save request.
        userCourse = applyInputs(userCourse, 5);
        // applyInputs changes and returns the same object, so the view model gets the course with
        // the form values already copied in.
        mViewModel.saveCompletion(userCourse, courseId, userId);
    }

    private void showConfirmDialog(UserCourse userCourse, String dialogMessage, int actionType) {
        // For action 1 with an estimated duration, the duration notice replaces any passed
        // message; otherwise a null message falls back to the generic warning.
        if (actionType == 1 && hasEstimatedDuration) {
            dialogMessage = AppUtils.translate("The spent time for this course will be stored as the estimated duration. Continue?");
        } else if (dialogMessage == null) {
            dialogMessage = AppUtils.translate("This action cannot be undone. Continue?");
        }

        // The action number becomes both the dialog's target id and its fragment tag, and
        // onAlertClick parses it back. OK text is "Yes" only when the action isn't 2 and there is
        // no estimated duration; for example, action 3 with no duration gives "Yes" and action 2
        // gives "OK".
        new AlertDialogFragment.Builder().setTargetId(String.valueOf(actionType))
                .setMessage(dialogMessage)
                .setOkText(AppUtils.translate(actionType != 2 && !hasEstimatedDuration ? "Yes" : "OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(userCourse).build().show(getChildFragmentManager(), String.valueOf(actionType));
    }

    private void showErrorDialog(ApiResult result) {
        // Not cancelable, so the OK button is the only way out; it reports completion to the host
        // only for code 200.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(result.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            onErrorDismissed(result, dialogInterface, i);
        });

        builder.create().show();
    }

    private void onErrorDismissed(ApiResult result, DialogInterface dialogInterface, int i) {
        if (result.getCode() == 200) {
            listener.onCompletionSaved();
        }
    }

    // ── Input validation ──

    private void validateCompletionTime() {
        // Accepts a one-digit hour with minutes and seconds from 00 to 59: "1:30:00" matches,
        // while "10:00:00" and "1:60:00" fail.
        Pattern pattern = Pattern.compile("^[0-9]:[0-5][0-9]:[0-5][0-9]$");
        Matcher matcher = pattern.matcher(completionTimeText.getText().toString());

        // Empty text counts as valid; any other mismatch turns the text red and disables the
        // completion save button.
        if (!matcher.matches() && !completionTimeText.getText().toString().isEmpty()) {
            completionTimeText.setTextColor(getResources().getColor(R.color.errorText));
            v.findViewById(R.id.saveCompletionButton).setEnabled(false);
        } else {
            completionTimeText.setTextColor(getResources().getColor(R.color.primaryText));
            v.findViewById(R.id.saveCompletionButton).setEnabled(true);
        }
    }

    /**
     * Only actions 2, 3 and 5 read the form; any other action returns the course unchanged. Date
     * text is parsed back to milliseconds and divided by 1000 to give seconds, and an empty field
     * gives 0.
     */
    private UserCourse applyInputs(UserCourse userCourse, int actionType) {
        switch (actionType) {
            case 2:
                userCourse.setDueDate(
                        newDueDateText.getText().toString().isEmpty() ? 0
                                : DateUtils.parseDate(newDueDateText.getText().toString()).getTime() / 1000);
                break;
            case 3:
                userCourse.setDueDate(
                        changeDueDateText.getText().toString().isEmpty() ? 0
                                : DateUtils.parseDate(changeDueDateText.getText().toString()).getTime() / 1000);
                break;
            // Overwrites all four completion fields from the form, including an empty external id
            // or message.
            case 5:
                userCourse.setCompletionDate(
                        completionDateText.getText().toString().isEmpty() ? 0
                                : DateUtils.parseDate(completionDateText.getText().toString()).getTime() / 1000);
                userCourse.setCompletionTime(completionTimeText.getText().toString());
                userCourse.setExternalId(externalIdText.getText().toString());
                userCourse.setMessage(message.getText().toString());
                break;
        }
        return userCourse;
    }

    // ── Date pickers ──

    private void pickNewDueDate(View view) {
        // The earliest date is one day from now; in seconds it is the initial choice when the
        // field is empty, while the minimum itself is passed in milliseconds.
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DAY_OF_YEAR, 1);
        final long dateMin = minDate.getTime().getTime() / 1000;

        long dueDate = newDueDateText.getText().toString().isEmpty()
                ? dateMin
                : DateUtils.parseDate(newDueDateText.getText().toString()).getTime() / 1000;

        // Tag 2 routes the picked date to the retake field in onDatePicked.
        DateUtils.showDatePicker(dueDate, minDate.getTime().getTime(), -1,
                2,
                this, getChildFragmentManager());
    }

    private void pickChangeDueDate(View view) {
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DAY_OF_YEAR, 1);
        final long dateMin = minDate.getTime().getTime() / 1000;

        long dueDate = changeDueDateText.getText().toString().isEmpty()
                ? dateMin
                : DateUtils.parseDate(changeDueDateText.getText().toString()).getTime() / 1000;

        // Tag 3 routes the picked date to the change due date field in onDatePicked.
        DateUtils.showDatePicker(dueDate, minDate.getTime().getTime(), -1,
                3,
                this, getChildFragmentManager());
    }

    private void pickCompletionDate(UserCourse userCourse, View view) {
        // The latest selectable completion date is the current time in milliseconds.
        long dateMax = System.currentTimeMillis();
        String initialDate = userCourse.getCompletionDateText();
        long startedDate = -1;
        if (!TextUtils.isEmpty(initialDate)) {
            // Long.parseLong throws NumberFormatException if the text is not a whole number; empty
            // text leaves -1.
            startedDate = Long.parseLong(initialDate);
        }

        // Tag 4 routes the picked date to the completion date field in onDatePicked.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(this, startedDate, -1, dateMax, 4);
        newFragment.show(getChildFragmentManager(), "completionDatePicker");
    }

    // ── Clear date buttons ──

    private void clearNewDueDate(View view) {
        // Clearing leaves the text empty, so applyInputs later sends 0 for this due date.
        newDueDateText.setText("");
        newDueDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
    }

    private void clearChangeDueDate(View view) {
        changeDueDateText.setText("");
        changeDueDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
    }

    // ── DatePickerFragment.CustomFieldListener ──

    @Override
    public void onDatePicked(long date, long tag) {
        // Update the UserCourse data based on which field was picked
        switch ((int) tag) {
            // Picked dates are in seconds, stored as is on currentUserCourse and multiplied by
            // 1000 for display; applyInputs re-parses the displayed text on confirmation, so the
            // text decides what is sent.
            case 2:
                currentUserCourse.setDueDate(date);
                newDueDateText.setText(DateUtils.formatTimestamp(date * 1000));
                break;
            case 3:
                currentUserCourse.setDueDate(date);
                changeDueDateText.setText(DateUtils.formatTimestamp(date * 1000));
                break;
            case 4:
                currentUserCourse.setCompletionDate(date);
                completionDateText.setText(DateUtils.formatTimestamp(date * 1000));
                break;
        }
    }

    // ── AlertDialogFragment.AlertClickListener ──

    @Override
    public void onAlertClick(String alertType, boolean positiveClick, Serializable extra) {
        // alertType is the target id set in showConfirmDialog, always written with String.valueOf,
        // and a negative click does nothing.
        int action = Integer.parseInt(alertType);
        if (positiveClick) {
            if (action == 6) {
                // Sends status 7 when the exclude checkbox is checked and 6 when it is not.
                mViewModel.updateCourseStatus(courseId, userId, excludeCheckbox.isChecked() ? 7 : 6);
            } else if (action == 8) {
                mViewModel.unlockCourse((UserCourse) extra, courseId, userId);
            } else {
                // The dialog's data object is the course captured when the buttons were bound,
                // filled from the form for actions 2, 3 and 5 before the update.
                UserCourse userCourse = applyInputs((UserCourse) extra, action);
                mViewModel.updateUserCourse(userCourse, courseId, userId, action);
            }
        }
    }
}
