/*
 * Builds the options form for assigning, unassigning, sharing or announcing. Each value the user
 * enters goes to a host through AssignmentFormCallbacks; the form keeps no result of its own.
 * onCreateView reads the action, the type and optional AssignmentSettings, bindViews wires every
 * widget, and updateVisibility picks which sections show, reporting each one's visible and checked
 * state to the host. Due and schedule dates arrive through onDatePicked, and updateDueDateValidity
 * and updateSubmitState decide whether submit is enabled. Picked files upload through
 * DownloadManager, its callbacks update the attachment list, and each finished upload is saved
 * through AssignmentViewModel, whose result observer replaces the row with its final form.
 */
package core.pelviria.assignments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import categories.AssignmentItem;
import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PermissionUtils;
import core.pelviria.utils.DownloadManager;

import widget.GridSpacingItemDecoration;

import files.PathUtils;

import miraro.pelviria.R;

import assignmentdata.AssignmentProgress;
import assignmentdata.AssignmentSettings;
import assignmentdata.AssignmentViewModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Listens to the date picker, the attachment adapter, alert dialogs and DownloadManager uploads,
 * so events from each of these come straight back into this form's state and on to the host.
 */
public class AssignmentFormFragment extends CategoryFragment implements DatePickerFragment.CustomFieldListener, AttachmentListAdapter.AttachmentListCallbacks, AlertDialogFragment.AlertClickListener, DownloadManager.UploadCallback {

    private int selectionsCount;
    private AssignmentViewModel viewModel;
    /**
     * Action string, such as "unassign" or "share_advanced". Together with assignmentType it
     * chooses the branch in updateVisibility and decides whether updateUnassignOption acts at all.
     */
    private String assignmentAction;
    /**
     * Compared case-insensitively in many places by calling equalsIgnoreCase on it directly, so it
     * must be non-null before bindViews and updateVisibility run.
     */
    private String assignmentType;
    /**
     * Settings taken from the arguments or saved state. When null, updateVisibility falls back to
     * defaults chosen from assignmentType alone. updateUnassignOption reads it without a null
     * check.
     */
    private AssignmentSettings extraData;
    /**
     * Set by newInstance or, if still null, by onAttach from the host activity. Every change in
     * the form is reported through it.
     */
    private AssignmentFormCallbacks callbacks;
    /**
     * Raw list holding AssignmentItem entries. It is recreated empty in each onCreateView, and the
     * same list object is handed to the adapter and the host after every change.
     */
    private ArrayList attachmentItems;
    private AttachmentListAdapter attachmentAdapter;
    /**
     * Id sent with each saved attachment in onTransferCompleted. It is 0 when the saved state has
     * no "id" entry.
     */
    private long assignmentId;
    /**
     * Item whose upload finished most recently. If the save result comes back null, this is the
     * row that gets removed.
     */
    private AssignmentItem pendingAttachment;
    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, as the Activity Result API requires. Results go through the static
     * filePickerResult to handleFilePickerResult.
     */
    ActivityResultLauncher filePickerLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> filePickerResult(this, result));

    private TextView dueDateLabel;
    private RelativeLayout daysDueLayout;
    private EditText daysInput;
    private Button daysIncreaseButton;
    private Button daysDecreaseButton;
    private TextView daysLabel;
    private TextView dueDateText;
    private TextView invalidDateText;
    private LinearLayout messageSection;
    private TextView messageLabel;
    private EditText messageInput;
    private LinearLayout attachmentsSection;
    private TextView attachmentsLabel;
    private RecyclerView attachmentList;
    private LinearLayout addAttachmentButton;
    private TextView addAttachmentLabel;
    private LinearLayout futureAssignmentSection;
    private TextView futureAssignmentLabel;
    private TextView assignedOnLabel;
    private TextView scheduleDateText;
    private LinearLayout prerequisitesSection;
    private TextView prerequisitesLabel;
    private TextView assignPrerequisitesLabel;
    private Switch assignPrerequisitesSwitch;
    private LinearLayout excludeSection;
    private RelativeLayout excludeCompletedLayout;
    private TextView excludeCompletedLabel;
    private CheckBox excludeCompletedCheckBox;
    private RelativeLayout excludeRulesLayout;
    private TextView excludeRulesLabel;
    private CheckBox excludeRulesCheckBox;
    private RelativeLayout unassignOverdueLayout;
    private TextView unassignOverdueLabel;
    private CheckBox unassignOverdueCheckBox;
    private LinearLayout highPrioritySection;
    private TextView highPriorityLabel;
    private RelativeLayout highPriorityLayout;
    private TextView highPriorityDescription;
    private EditText highPriorityDaysInput;
    private Button highPriorityIncreaseButton;
    private Button highPriorityDecreaseButton;
    private TextView highPriorityDaysLabel;
    private Switch highPrioritySwitch;
    private LinearLayout sendCopySection;
    private TextView sendCopyToInboxLabel;
    private TextView sendCopyDescription;
    private Switch sendCopyToInboxSwitch;
    private LinearLayout dueDateSection;
    private LinearLayout exactDateLayout;
    private Switch exactDateSwitch;
    private TextView dueDateOptionalLabel;
    private TextView futureAssignmentOptionalLabel;
    private TextView messageOptionalLabel;
    private TextView attachmentsOptionalLabel;
    private TextView highPriorityLabel2;
    private TextView highPriorityOptionalLabel;
    private TextView exactDateHintLabel;
    private TextView completeInLabel;
    private TextView completeByLabel;

    /**
     * Picked due date in seconds, as delivered by onDatePicked. The code multiplies it by 1000
     * before building a Date. It stays 0 until a date is picked.
     */
    private long dueDateMillis;
    /**
     * Picked schedule date, in the same seconds unit as dueDateMillis. It stays 0 until a date is
     * picked.
     */
    private long scheduleMillis;

    /**
     * Shows or hides each optional section and reports what the form now offers through the
     * callbacks' (visible, checked) pairs. With settings, type "course" with action "assign" shows
     * the sections the settings enable, while "curriculum" with "unassign" shows only the exclude
     * options. Without settings, the defaults depend on the type.
     */
    private void updateVisibility(AssignmentSettings settings) {
        if (settings != null) {
            // && binds tighter than ||, so this reads as (neither course nor curriculum) or the
            // action is not unassign. Only a course or curriculum unassign takes the else branch.
            if (!assignmentType.equalsIgnoreCase("course") && !assignmentType.equalsIgnoreCase("curriculum") || !"unassign".equalsIgnoreCase(assignmentAction)) {
                dueDateSection.setVisibility(settings.isDueDateEnabled() ? View.VISIBLE : View.GONE);
                futureAssignmentSection.setVisibility(settings.isFutureAssignmentEnabled() ? View.VISIBLE : View.GONE);
                prerequisitesSection.setVisibility(settings.isPrerequisitesEnabled() ? View.VISIBLE : View.GONE);
                // Prerequisites start reported as unchecked; the switch listener in bindViews
                // reports later toggles.
                callbacks.setAssignPrerequisites(settings.isPrerequisitesEnabled(), false);
                excludeSection.setVisibility(View.GONE);
                callbacks.setExcludeCompleted(false, false);
                highPrioritySection.setVisibility(settings.isHighPriorityEnabled() ? View.VISIBLE : View.GONE);
                callbacks.setHighPriority(settings.isHighPriorityEnabled(), false, "");
                sendCopySection.setVisibility(settings.isSendCopyEnabled() ? View.VISIBLE : View.GONE);
                // Send-copy is reported as checked whenever it is enabled, so the host starts with
                // it on, although the switch itself is not set here.
                callbacks.setSendCopyToInbox(settings.isSendCopyEnabled(), settings.isSendCopyEnabled());
            } else {
                excludeCompletedLayout.setVisibility(settings.isExcludeCompletedEnabled() ? View.VISIBLE : View.GONE);
                callbacks.setExcludeCompleted(settings.isExcludeCompletedEnabled(), false);
                excludeRulesLayout.setVisibility(settings.isExcludeRulesEnabled() ? View.VISIBLE : View.GONE);
                callbacks.setExcludeRules(settings.isExcludeRulesEnabled(), false);
                // The exclude section wraps both rows. It shows when at least one of them is
                // visible and hides when both are gone.
                if (excludeCompletedLayout.getVisibility() == View.VISIBLE || excludeRulesLayout.getVisibility() == View.VISIBLE) {
                    excludeSection.setVisibility(View.VISIBLE);
                } else {
                    excludeSection.setVisibility(View.GONE);
                }
                prerequisitesSection.setVisibility(View.GONE);
                callbacks.setAssignPrerequisites(false, false);
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                highPrioritySection.setVisibility(View.GONE);
                callbacks.setHighPriority(false, false, "");
                sendCopySection.setVisibility(View.GONE);
                callbacks.setSendCopyToInbox(false, false);
            }
            messageSection.setVisibility(settings.isMessageEnabled() ? View.VISIBLE : View.GONE);
            attachmentsSection.setVisibility(settings.isAttachmentsEnabled() ? View.VISIBLE : View.GONE);
        } else {
            // Only "course" is tested here, so a curriculum unassign without settings falls to the
            // next branch and shows the due date and future assignment sections.
            if (assignmentType.equalsIgnoreCase("course") && "unassign".equalsIgnoreCase(assignmentAction)) {
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                highPrioritySection.setVisibility(View.GONE);
                callbacks.setHighPriority(false, false, "");
                sendCopySection.setVisibility(View.GONE);
                callbacks.setSendCopyToInbox(false, false);
            } else if (assignmentType.equalsIgnoreCase("course") || assignmentType.equalsIgnoreCase("curriculum")) {
                dueDateSection.setVisibility(View.VISIBLE);
                futureAssignmentSection.setVisibility(View.VISIBLE);
                highPrioritySection.setVisibility(View.GONE);
                callbacks.setHighPriority(false, false, "");
                sendCopySection.setVisibility(View.GONE);
                callbacks.setSendCopyToInbox(false, false);
            } else if (assignmentType.equalsIgnoreCase("event_assign") || assignmentType.equalsIgnoreCase("event_unassign") || assignmentType.equalsIgnoreCase("event_notify")
                    || assignmentType.equalsIgnoreCase("virtual_assign") || assignmentType.equalsIgnoreCase("virtual_unassign") || assignmentType.equalsIgnoreCase("virtual_notify")
                    || assignmentType.equalsIgnoreCase("event") || assignmentType.equalsIgnoreCase("virtual")
                    || assignmentType.equalsIgnoreCase("courseAnnouncement") || assignmentType.equalsIgnoreCase("group") || assignmentType.equalsIgnoreCase("tpAnnouncement")
                    || assignmentAction.equalsIgnoreCase("share_advanced") || assignmentAction.equalsIgnoreCase("share_with_group") || assignmentType.equalsIgnoreCase("inviteEnroll") || assignmentType.equalsIgnoreCase("inviteToTp")
                    || assignmentType.equalsIgnoreCase("ojt_assign") || assignmentType.equalsIgnoreCase("ojt_unassign") || assignmentType.equalsIgnoreCase("ojt_retake")) {
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                highPrioritySection.setVisibility(View.GONE);
                callbacks.setHighPriority(false, false, "");
                sendCopySection.setVisibility(View.GONE);
                callbacks.setSendCopyToInbox(false, false);
            } else if (assignmentType.equalsIgnoreCase("announcements")) {
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                highPrioritySection.setVisibility(View.VISIBLE);
                callbacks.setHighPriority(true, false, "");
                sendCopySection.setVisibility(View.VISIBLE);
                callbacks.setSendCopyToInbox(true, true);
            }
            // Runs for every null-settings case. Types that match none of the branches above leave
            // the date, future, priority and send-copy sections with their visibility untouched.
            messageSection.setVisibility(View.VISIBLE);
            attachmentsSection.setVisibility(View.VISIBLE);
            prerequisitesSection.setVisibility(View.GONE);
            callbacks.setAssignPrerequisites(false, false);
            excludeSection.setVisibility(View.GONE);
            callbacks.setExcludeCompleted(false, false);
        }
        // Called with false, so on a course assignment the unassign-overdue row starts hidden and
        // reported off until a due value appears.
        updateUnassignOption(false);
    }

    /**
     * Looks up each widget, sets translated text through AppUtils.translate and attaches
     * listeners. assignmentType and callbacks must already be set: labels depend on the type, and
     * every listener reports through callbacks.
     */
    private void bindViews(View view) {
        getContext();

        dueDateSection = view.findViewById(R.id.due_date_section);
        dueDateLabel = view.findViewById(R.id.due_date_label);
        dueDateLabel.setText(AppUtils.translate("Due Date"));
        dueDateOptionalLabel = view.findViewById(R.id.due_date_optional_label);
        dueDateOptionalLabel.setText(AppUtils.translate("Optional"));
        daysDueLayout = view.findViewById(R.id.days_due_layout);
        completeInLabel = view.findViewById(R.id.complete_in_label);
        daysInput = view.findViewById(R.id.days_input);
        daysInput.setHint(AppUtils.translate("e.g. 10"));
        daysIncreaseButton = view.findViewById(R.id.days_increase_button);
        daysIncreaseButton.setText("\u25b2");
        daysDecreaseButton = view.findViewById(R.id.days_decrease_button);
        daysDecreaseButton.setText("\u25bc");
        daysLabel = view.findViewById(R.id.days_label);
        daysLabel.setText(AppUtils.translate("days"));
        exactDateHintLabel = view.findViewById(R.id.exact_date_hint_label);
        exactDateHintLabel.setText(AppUtils.translate("Set an exact date as Due Date"));
        exactDateSwitch = view.findViewById(R.id.exact_date_switch);
        exactDateLayout = view.findViewById(R.id.exact_date_layout);
        completeByLabel = view.findViewById(R.id.complete_by_label);
        dueDateText = view.findViewById(R.id.due_date_text);
        // The hint shows today's date, formatted by DateUtils, as an example of the expected
        // input.
        dueDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        invalidDateText = view.findViewById(R.id.invalid_date_text);
        invalidDateText.setText(AppUtils.translate("Invalid due date"));

        messageSection = view.findViewById(R.id.message_section);
        messageLabel = view.findViewById(R.id.message_label);
        messageLabel.setText(AppUtils.translate("Message"));
        messageOptionalLabel = view.findViewById(R.id.message_optional_label);
        messageOptionalLabel.setText(AppUtils.translate("Optional"));
        // The optional tag is hidden for announcements. The message watcher and
        // resetMessageBackground also handle announcement messages separately.
        messageOptionalLabel.setVisibility(assignmentType.equalsIgnoreCase("announcements") ? View.GONE : View.VISIBLE);
        messageInput = view.findViewById(R.id.message_input);
        messageInput.setHint(AppUtils.translate("This message will be included in the email notification"));

        attachmentsSection = view.findViewById(R.id.attachments_section);
        attachmentsLabel = view.findViewById(R.id.attachments_label);
        attachmentsLabel.setText(AppUtils.translate("Attachments"));
        attachmentsOptionalLabel = view.findViewById(R.id.attachments_optional_label);
        attachmentsOptionalLabel.setText(AppUtils.translate("Optional"));
        attachmentList = view.findViewById(R.id.attachment_list);
        // Single-column vertical list with 10dp spacing between attachment rows. The adapter gets
        // this fragment as its AttachmentListCallbacks target.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        attachmentList.setLayoutManager(linearLayoutManager);
        int spacing = AppUtils.dpToPx(getContext(), 10);
        int spanCount = 1;
        GridSpacingItemDecoration gridItemDividerDecoration = new GridSpacingItemDecoration(spanCount, spacing, true);
        attachmentList.addItemDecoration(gridItemDividerDecoration);
        attachmentAdapter = new AttachmentListAdapter(this);
        attachmentList.setAdapter(attachmentAdapter);
        addAttachmentButton = view.findViewById(R.id.add_attachment_button);
        addAttachmentLabel = view.findViewById(R.id.add_attachment_label);
        addAttachmentLabel.setText(AppUtils.translate("Add Attachments"));

        futureAssignmentSection = view.findViewById(R.id.future_assignment_section);
        futureAssignmentLabel = view.findViewById(R.id.future_assignment_label);
        futureAssignmentLabel.setText(AppUtils.translate("Future Assignment"));
        futureAssignmentOptionalLabel = view.findViewById(R.id.future_assignment_optional_label);
        futureAssignmentOptionalLabel.setText(AppUtils.translate("Optional"));
        assignedOnLabel = view.findViewById(R.id.assigned_on_label);
        // Only course and curriculum get their own wording. Other types keep whatever text the
        // layout supplies.
        if (assignmentType.equalsIgnoreCase("course")) {
            assignedOnLabel.setText(AppUtils.translate("The course will be assigned on"));
        } else if (assignmentType.equalsIgnoreCase("curriculum")) {
            assignedOnLabel.setText(AppUtils.translate("The learning path will be assigned on"));
        }
        scheduleDateText = view.findViewById(R.id.schedule_date_text);
        scheduleDateText.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        prerequisitesSection = view.findViewById(R.id.prerequisites_section);
        prerequisitesLabel = view.findViewById(R.id.prerequisites_label);
        prerequisitesLabel.setText(AppUtils.translate("Prerequisites"));
        assignPrerequisitesLabel = view.findViewById(R.id.assign_prerequisites_label);
        assignPrerequisitesLabel.setText(AppUtils.translate("Assign also all prerequisites"));
        assignPrerequisitesSwitch = view.findViewById(R.id.assign_prerequisites_switch);
        excludeSection = view.findViewById(R.id.exclude_section);
        excludeCompletedLayout = view.findViewById(R.id.exclude_completed_layout);
        excludeCompletedLabel = view.findViewById(R.id.exclude_completed_label);
        if (assignmentType.equalsIgnoreCase("course")) {
            excludeCompletedLabel.setText(AppUtils.translate("Exclude team members that have completed the course"));
        } else if (assignmentType.equalsIgnoreCase("curriculum")) {
            excludeCompletedLabel.setText(AppUtils.translate("Exclude team members that have completed the learning path"));
        }
        excludeCompletedCheckBox = view.findViewById(R.id.exclude_completed_checkbox);
        excludeRulesLayout = view.findViewById(R.id.exclude_rules_layout);
        excludeRulesLabel = view.findViewById(R.id.exclude_rules_label);
        excludeRulesLabel.setText(AppUtils.translate("Exclude from assignment rules"));
        excludeRulesCheckBox = view.findViewById(R.id.exclude_rules_checkbox);
        unassignOverdueLayout = view.findViewById(R.id.unassign_overdue_layout);
        unassignOverdueLabel = view.findViewById(R.id.unassign_overdue_label);
        unassignOverdueLabel.setText(AppUtils.translate("Unassign team members once due date is missed"));
        unassignOverdueCheckBox = view.findViewById(R.id.unassign_overdue_checkbox);

        highPrioritySection = view.findViewById(R.id.high_priority_section);
        highPriorityLabel = view.findViewById(R.id.high_priority_label);
        highPriorityLabel.setText(AppUtils.translate("High Priority"));
        highPriorityOptionalLabel = view.findViewById(R.id.high_priority_optional_label);
        highPriorityOptionalLabel.setText(AppUtils.translate("Optional"));
        highPriorityLayout = view.findViewById(R.id.high_priority_layout);
        highPriorityDescription = view.findViewById(R.id.high_priority_description);
        highPriorityDescription.setText(AppUtils.translate("The announcement will stay in high priority for"));
        highPriorityDaysInput = view.findViewById(R.id.high_priority_days_input);
        highPriorityDaysInput.setHint(AppUtils.translate("e.g. 10"));
        highPriorityIncreaseButton = view.findViewById(R.id.high_priority_increase_button);
        highPriorityIncreaseButton.setText("\u25b2");
        highPriorityDecreaseButton = view.findViewById(R.id.high_priority_decrease_button);
        highPriorityDecreaseButton.setText("\u25bc");
        highPriorityDaysLabel = view.findViewById(R.id.high_priority_days_label);
        highPriorityDaysLabel.setText(AppUtils.translate("days"));
        highPriorityLabel2 = view.findViewById(R.id.high_priority_switch_label);
        highPriorityLabel2.setText(AppUtils.translate("High Priority"));
        highPrioritySwitch = view.findViewById(R.id.high_priority_switch);

        sendCopySection = view.findViewById(R.id.send_copy_section);
        sendCopyToInboxLabel = view.findViewById(R.id.send_copy_label);
        sendCopyToInboxLabel.setText(AppUtils.translate("Send copy to inbox?"));
        sendCopyDescription = view.findViewById(R.id.send_copy_description);
        sendCopyDescription.setText(AppUtils.translate("This will be sent in recipients' inbox and they will get a notification. Continue?"));
        sendCopyToInboxSwitch = view.findViewById(R.id.send_copy_switch);

        // Same split as the assigned-on label. Completion labels for other types are not set here.
        if (assignmentType.equalsIgnoreCase("course")) {
            completeInLabel.setText(AppUtils.translate("The course has to be completed in"));
            completeByLabel.setText(AppUtils.translate("The course has to be completed by"));
        } else if (assignmentType.equalsIgnoreCase("curriculum")) {
            completeInLabel.setText(AppUtils.translate("The learning path has to be completed in:"));
            completeByLabel.setText(AppUtils.translate("The learning path has to be completed by:"));
        }

        // Each checkbox and switch listener reports visible=true with the new checked state, since
        // a control can only be toggled while it is shown.
        unassignOverdueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.setUnassignOverdue(true, isChecked);
            }
        });
        excludeCompletedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.setExcludeCompleted(true, isChecked);
            }
        });
        excludeRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.setExcludeRules(true, isChecked);
            }
        });
        assignPrerequisitesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.setAssignPrerequisites(true, isChecked);
            }
        });
        sendCopyToInboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbacks.setSendCopyToInbox(true, isChecked);
            }
        });
        // Due date option: 1 = number of days, 2 = exact date
        exactDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching modes swaps the two input rows and re-reports the due value from the
                // input now shown, so the host holds one option at a time. In days mode, -1 goes
                // to updateDueDateValidity, so no comparison with the schedule date is made.
                TransitionManager.beginDelayedTransition(getActivity().findViewById(R.id.main_container));
                if (isChecked) {
                    daysDueLayout.setVisibility(View.GONE);
                    exactDateLayout.setVisibility(View.VISIBLE);
                    // Tests the shown text rather than dueDateMillis, so before any pick the host
                    // receives an empty exact-date value.
                    callbacks.setDueDateValue(2, dueDateText.getText().toString().isEmpty() ? "" : DateUtils.format(new Date(dueDateMillis * 1000), "yyyy-MM-dd"));
                    updateUnassignOption(!dueDateText.getText().toString().isEmpty());
                    updateDueDateValidity(scheduleMillis, dueDateMillis);
                } else {
                    daysDueLayout.setVisibility(View.VISIBLE);
                    exactDateLayout.setVisibility(View.GONE);
                    callbacks.setDueDateValue(1, daysInput.getText().toString());
                    updateUnassignOption(!daysInput.getText().toString().isEmpty());
                    updateDueDateValidity(scheduleMillis, -1L);
                }
            }
        });
        dueDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long defaultDate = dueDateMillis;
                // Due dates can't be earlier than tomorrow, and -1 leaves the picker without a
                // maximum. Field id 1 routes the result to the due-date branch of onDatePicked.
                long minDate = computeTomorrowMillis();
                long maxDate = -1L;
                int fieldId = 1;
                DateUtils.showDatePicker(defaultDate, minDate, maxDate, fieldId, AssignmentFormFragment.this, getParentFragmentManager());
            }
        });
        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log("upload file called");
                // If checkPermission returns true, the picker opens at once. Otherwise it opens
                // only from onPermissionResult, after permissionLauncher reports a grant.
                if (PermissionUtils.checkPermission(AssignmentFormFragment.this,
                        AssignmentFormFragment.this.permissionLauncher,
                        4) == true) {
                    AppUtils.log("permission granted");
                    pickFile();
                }
            }
        });
        // Empty input becomes 1; otherwise one is added, so 9 becomes 10. No upper bound is
        // applied here. Each setText fires the daysInput watcher, which reports the new value.
        daysIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldValueString = daysInput.getText().toString();
                if (oldValueString.isEmpty()) {
                    daysInput.setText("1");
                } else {
                    long oldValue = Long.parseLong(oldValueString);
                    long newValue = oldValue + 1;
                    daysInput.setText(String.valueOf(newValue));
                }
            }
        });
        // Steps down by one and clears the field at zero, so 2 becomes 1 and 1 becomes blank.
        // Empty input is left untouched.
        daysDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currValueString = daysInput.getText().toString();
                if (!currValueString.isEmpty()) {
                    long currValue = Long.parseLong(currValueString);
                    currValue = currValue - 1;
                    long newValue = Math.abs(currValue);
                    if (newValue == 0) {
                        daysInput.setText("");
                    } else {
                        daysInput.setText(String.valueOf(newValue));
                    }
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For announcements, a non-empty message restores the normal background that
                // resetMessageBackground replaced with the error look. Every change, including
                // clearing the text, is passed to the host.
                if (assignmentType.equalsIgnoreCase("announcements") && !s.toString().isEmpty()) {
                    messageInput.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.edit_text_background));
                }
                callbacks.setMessage(s.toString());
            }
        });

        daysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the host's days value and hides the unassign-overdue option. A
                // leading zero, as in "05", wipes the field; that setText re-enters this watcher
                // with "", which reports the empty value. So a count starting with 0 never reaches
                // the host.
                if (s.toString().equalsIgnoreCase("")) {
                    callbacks.setDueDateValue(1, "");
                    updateUnassignOption(false);
                } else if (s.toString().startsWith("0")) {
                    daysInput.setText("");
                    updateUnassignOption(false);
                } else {
                    // Any other text is sent as option 1, and updateUnassignOption(true) may show
                    // the overdue row for course assignments.
                    callbacks.setDueDateValue(1, s.toString());
                    updateUnassignOption(true);
                }
            }
        });
        // Works like the days stepper but stops at 999: at 999 a further click changes nothing.
        highPriorityIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldValueString = highPriorityDaysInput.getText().toString();
                if (oldValueString.isEmpty()) {
                    highPriorityDaysInput.setText("1");
                } else {
                    long oldValue = Long.parseLong(oldValueString);
                    long newValue = oldValue + 1;
                    if (newValue <= 999) {
                        highPriorityDaysInput.setText(String.valueOf(newValue));
                    }
                }
            }
        });
        highPriorityDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currValueString = highPriorityDaysInput.getText().toString();
                // Empty stays empty, but setText("") still fires the watcher, which reports "1" to
                // the host.
                if (currValueString.isEmpty()) {
                    highPriorityDaysInput.setText("");
                } else {
                    long currValue = Long.parseLong(currValueString);
                    currValue = currValue - 1;
                    long newValue = Math.abs(currValue);
                    if (newValue == 0) {
                        highPriorityDaysInput.setText("");
                    } else {
                        highPriorityDaysInput.setText(String.valueOf(newValue));
                    }
                }
            }
        });

        // High priority duration is capped at 999 days
        highPriorityDaysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input reports "1" as the expiration days. A leading zero clears the field:
                // the nested watcher call reports "1", then this call reports "", so the host ends
                // with an empty value.
                if (s.toString().equalsIgnoreCase("")) {
                    callbacks.setHighPriority(true, true, "1");
                } else if (s.toString().startsWith("0")) {
                    highPriorityDaysInput.setText("");
                    callbacks.setHighPriority(true, true, "");
                } else {
                    // A value over 999, such as "1200", is rewritten to "999". That setText
                    // re-runs this watcher, which then reports "999". parseInt throws if the
                    // digits exceed the int range.
                    int expirationDays = Integer.parseInt(s.toString());
                    if (expirationDays > 999) {
                        highPriorityDaysInput.setText("999");
                    } else {
                        callbacks.setHighPriority(true, true, s.toString());
                    }
                }
            }
        });

        highPrioritySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Whether the days row appears is decided in setHighPriorityVisible, which acts
                // only for announcements.
                setHighPriorityVisible(isChecked);
            }
        });

        scheduleDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Schedule dates also start tomorrow. Field id 2 routes the result to the schedule
                // branch of onDatePicked.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                Date tomorrow = calendar.getTime();
                DateUtils.showDatePicker(scheduleMillis, tomorrow.getTime(), -1L, 2, AssignmentFormFragment.this, getParentFragmentManager());
            }
        });
    }

    // Field ids: 1 = due date, 2 = schedule date; dates arrive in seconds
    @Override
    public void onDatePicked(long selectedDate, long fieldId) {

        // Picking a schedule date also retitles the screen to "Schedule Assignment" and tells the
        // host the assignment is scheduled. The date goes to the host as yyyy-MM-dd.
        if (fieldId == 2) {
            scheduleMillis = selectedDate;
            scheduleDateText.setText(DateUtils.formatTimestamp(scheduleMillis * 1000));
            callbacks.setTitle(AppUtils.translate("Schedule Assignment"));
            callbacks.setScheduleDate(scheduleDateText.getText().toString().isEmpty() ? "" : DateUtils.format(new Date(scheduleMillis * 1000), "yyyy-MM-dd"));
            callbacks.setScheduled(true);
        } else {
            dueDateMillis = selectedDate;
            // setDueDate works in milliseconds, so the picked seconds are multiplied by 1000 here,
            // while dueDateMillis keeps the seconds.
            setDueDate(selectedDate * 1000);
        }
        // Both branches re-run validation, so changing either date can show or clear the
        // invalid-date message.
        updateDueDateValidity(scheduleMillis, dueDateMillis);

    }

    /**
     * Enables submit unless the due date falls before the schedule date or an upload is
     * unfinished. The dates are compared only when both fields show text and dueDate is not -1.
     * Both arguments share one unit, so Date.before compares them directly. For example, schedule
     * 1,700,000,000 and due 1,699,900,000 shows the error and disables submit; equal values pass.
     */
    private void updateDueDateValidity(long scheduleDate, long dueDate) {
        if (!scheduleDateText.getText().toString().isEmpty()) {
            if (dueDateText.getText().toString().isEmpty()) {
                updateDueDateError(false);
                callbacks.setSubmitEnabled(!hasIncompleteAttachments());
            } else {
                if (dueDate == -1) {
                    updateDueDateError(false);
                    callbacks.setSubmitEnabled(!hasIncompleteAttachments());
                } else {
                    Date scheduleDateObj = new Date(scheduleDate);
                    Date dueDateObj = new Date(dueDate);
                    if (dueDateObj.before(scheduleDateObj)) {
                        updateDueDateError(true);
                        callbacks.setSubmitEnabled(false);
                    } else {
                        updateDueDateError(false);
                        callbacks.setSubmitEnabled(!hasIncompleteAttachments());
                    }
                }
            }
        } else {
            updateDueDateError(false);
            callbacks.setSubmitEnabled(!hasIncompleteAttachments());
        }
    }


    /**
     * Either shows the message with the error background or hides it with the normal background.
     * It uses getActivity, so the fragment must be attached.
     */
    private void updateDueDateError(boolean showPrompt) {
        if (showPrompt) {
            invalidDateText.setVisibility(View.VISIBLE);
            dueDateText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edit_text_error_background));
        } else {
            invalidDateText.setVisibility(View.GONE);
            dueDateText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edit_text_background));
        }
    }

    /**
     * Takes milliseconds, shows the formatted date, sends it to the host as option 2 in yyyy-MM-dd
     * form, and lets updateUnassignOption reveal the overdue row.
     */
    private void setDueDate(long timestamp) {
        dueDateText.setText(DateUtils.formatTimestamp(timestamp));
        callbacks.setDueDateValue(2, dueDateText.getText().toString().isEmpty() ? "" : DateUtils.format(new Date(timestamp), "yyyy-MM-dd"));
        updateUnassignOption(true);
    }

    /**
     * Returns the current time plus one calendar day, in epoch milliseconds. Called at 15:00, it
     * returns 15:00 tomorrow, not midnight.
     */
    private long computeTomorrowMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.add(Calendar.DATE, 1);
        Date tomorrow = calendar.getTime();
        return tomorrow.getTime();
    }

    /**
     * Returns true as soon as any attachment is below 100 progress. An empty list returns false.
     */
    private boolean hasIncompleteAttachments() {
        for (AssignmentItem item : (ArrayList<AssignmentItem>) attachmentItems) {
            if (item.getProgress() < 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only for the course type with the action string tested below. Callers pass true when a
     * due value is present. The transition runs only when the row's visibility will flip. When the
     * argument is true and the settings allow the option, the row shows and the current checkbox
     * state is reported; otherwise it hides and is reported off. extraData must be non-null on
     * this path.
     */
    private void updateUnassignOption(boolean dueDateIsEmpty) {
        if (assignmentType.equalsIgnoreCase("course") && "assing".equalsIgnoreCase(assignmentAction)) {
            boolean isUnassignOverdueVisible = unassignOverdueLayout.getVisibility() == View.VISIBLE;
            if ((isUnassignOverdueVisible && !dueDateIsEmpty) || (!isUnassignOverdueVisible && dueDateIsEmpty)) {
                TransitionManager.beginDelayedTransition(getActivity().findViewById(R.id.main_container));
            }
            if (dueDateIsEmpty) {
                if (extraData.isUnassignOverdueEnabled()) {
                    unassignOverdueLayout.setVisibility(View.VISIBLE);
                    callbacks.setUnassignOverdue(true, unassignOverdueCheckBox.isChecked());
                } else {
                    unassignOverdueLayout.setVisibility(View.GONE);
                    callbacks.setUnassignOverdue(false, false);
                }
            } else {
                unassignOverdueLayout.setVisibility(View.GONE);
                callbacks.setUnassignOverdue(false, false);
            }
        }
    }


    /**
     * Bundle keys match those read in onCreateView. The settings are stored with putSerializable,
     * so they survive recreation with the arguments.
     */
    public static AssignmentFormFragment newInstance(int selectionsCount, String action, long id, String type, AssignmentSettings settings, AssignmentFormCallbacks callbacks) {
        AssignmentFormFragment fragment = new AssignmentFormFragment();
        // callbacks is not part of the arguments bundle; a recreated fragment takes it back from
        // its activity in onAttach.
        fragment.callbacks = callbacks;
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("type", type);
        bundle.putInt("selectionsCount", selectionsCount);
        bundle.putSerializable("extra_data", settings);
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void pickFile() {

        // Without a network, a dialog tagged "noNetDialog" appears and the picker does not open.
        if (!AppUtils.isNetworkAvailable()) {
            new AlertDialogFragment.Builder()
                    .setTargetId("noNetDialog")
                    .setMessage(AppUtils.translate("An internet connection is required"))
                    .setOkText(AppUtils.translate("OK"))
                    .setData(null)
                    .build()
                    .show(getChildFragmentManager(), "noNetDialog");
        } else {
            FilePickerUtils.launchPicker(filePickerLauncher);
        }

    }

    /**
     * Replaces the item with the same id in its current position, or appends it if none matches.
     * So repeated progress reports for one upload overwrite one row. Only additions are animated,
     * so progress ticks do not trigger transitions. Afterwards, submit state, the adapter and the
     * host are all refreshed with the same list object.
     */
    private void addOrUpdateItem(AssignmentItem item) {
        boolean updated = false;
        if (!attachmentItems.isEmpty()) {
            for (int i = 0; i < attachmentItems.size(); i++) {
                if (((AssignmentItem) attachmentItems.get(i)).getId() == (item).getId()) {
                    attachmentItems.remove(i);
                    attachmentItems.add(i, item);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                attachmentItems.add(item);
            }
        } else {
            attachmentItems.add(item);
        }
        updateSubmitState(attachmentItems);
        if (getView() != null && !updated) {
            TransitionManager.beginDelayedTransition(getActivity().findViewById(R.id.main_container));
        }
        attachmentAdapter.setItems(attachmentItems);
        callbacks.setAttachments(attachmentItems);
    }

    /**
     * Disables submit while any item is below 100 progress or the invalid-date message is showing,
     * and enables it otherwise. Unlike updateDueDateValidity, it reads the date error from the
     * view.
     */
    private void updateSubmitState(ArrayList items) {
        for (AssignmentItem item : (ArrayList<AssignmentItem>) items) {
            if (item.getProgress() < 100) {
                callbacks.setSubmitEnabled(false);
                return;
            }
        }
        if (invalidDateText.getVisibility() == View.VISIBLE) {
            callbacks.setSubmitEnabled(false);
        } else {
            callbacks.setSubmitEnabled(true);
        }
    }

    /**
     * Ignores cancelled picks and results without data. FileUriTask turns the returned URI into a
     * File and passes it to processPickedFile.
     */
    private void handleFilePickerResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            FilePickerUtils.FileUriTask fileUriTask = new FilePickerUtils.FileUriTask(getActivity(),
                    result.getData().getData(), file -> processPickedFile(result, file));
            fileUriTask.execute();
        }
    }

    private void processPickedFile(ActivityResult result, File file) {
        // Posts to a Handler on the main looper, so handlePickedFile, which touches views and
        // fragment state, runs on the UI thread whatever thread the task's callback uses.
        new Handler(getActivity().getMainLooper()).post(() -> handlePickedFile(file, result));
    }


    /**
     * Sanitizes the name first, and the extension used for the supported-type check comes from the
     * sanitized name. An unsupported file shows a message and stops. Otherwise the upload starts
     * with this fragment as the callback, so its progress and outcome come back through this
     * class's UploadCallback methods.
     */
    private void handlePickedFile(File file, ActivityResult result) {
        String originalName = file.getName();
        Uri uri = result.getData().getData();
        String fileName = FileNameUtils.sanitizeFileName(originalName);
        String mimeType = FilePickerUtils.getMimeType(Application_Pelviria.getInstance().getApplicationContext(), uri);
        AppUtils.log("mime:" + mimeType);
        String fileExtension = PathUtils.getExtension(fileName);
        if (!FilePickerUtils.isSupportedType(mimeType, fileExtension)) {
            AppUtils.showMessage(getActivity(), AppUtils.translate("File type not supported"));
            return;
        }
        int noFilesOrder = 0;
        DownloadManager.getInstance().uploadWithData(file, fileName, noFilesOrder, false, false, AssignmentFormFragment.this, null, "");
    }

    /**
     * Forwards a picker result from the launcher lambda to the instance handler.
     */
    public static void filePickerResult(AssignmentFormFragment fragment,
                                        ActivityResult result) {
        fragment.handleFilePickerResult(result);
    }

    /**
     * Registered at construction, like filePickerLauncher. The grant result goes through
     * permissionResult to onPermissionResult.
     */
    private ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> permissionResult(this, isGranted)
    );

    /**
     * A denied request ends here with no message, and the picker stays closed.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
        AppUtils.log("permission granted");
        pickFile();
    }

    public static void permissionResult(AssignmentFormFragment fragment, Boolean isGranted) {
        fragment.onPermissionResult(isGranted);
    }

    @Override
    public void onAlertClick(String targetId,
                             boolean isHandled,
                             Serializable data) {
    }

    /**
     * Only announcements use this switch. It shows the days row when on and reports the checked
     * state with empty days, leaving the days value to the days watcher.
     */
    private void setHighPriorityVisible(boolean isChecked) {
        if (assignmentType.equalsIgnoreCase("announcements")) {
            TransitionManager.beginDelayedTransition(getActivity().findViewById(R.id.main_container));
            highPriorityLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            callbacks.setHighPriority(true, isChecked, "");
        }
    }

    /**
     * Removes the first item with a matching id. An unknown item leaves the list unchanged, but
     * submit state, the adapter and the host are still refreshed. The transition runs only while
     * the view exists.
     */
    private void removeItem(AssignmentItem item) {
        int oldId = -1;
        for (int i = 0; i < attachmentItems.size(); i++) {
            if (((AssignmentItem) attachmentItems.get(i)).getId() == item.getId()) {
                oldId = i;
                break;
            }
        }
        if (oldId != -1) {
            attachmentItems.remove(oldId);
        }
        updateSubmitState(attachmentItems);
        if (getView() != null) {
            TransitionManager.beginDelayedTransition(getActivity().findViewById(R.id.main_container));
        }
        attachmentAdapter.setItems(attachmentItems);
        callbacks.setAttachments(attachmentItems);
    }

    @Override
    public void onTransferCanceled(AssignmentItem item) {
        // The upload already ended, so the row is dropped without a further cancel call.
        removeItem(item);
    }

    @Override
    public void onCancel(AssignmentItem item) {
        // Drops the row, then cancels the upload with the same id through DownloadManager.
        removeItem(item);
        DownloadManager.getInstance().cancel2(item.getId());
    }

    @Override
    public void onRemove(AssignmentItem item) {
        // Same steps as onCancel: the row goes first, then the upload with that id is cancelled.
        removeItem(item);
        DownloadManager.getInstance().cancel2(item.getId());
    }

    public void resetMessageBackground() {
        // Applies the error background to the message input. The message watcher restores the
        // normal one once an announcement message is non-empty.
        messageInput.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.edit_text_error_background));
    }

    @Override
    public void onTransferCompleted(AssignmentItem item) {
        // Keeps the item so a null save result can remove it. The uploaded file's name, key, mime
        // type, size and id are then saved under assignmentId, and the result arrives through the
        // observer set in onViewCreated.
        pendingAttachment = item;
        viewModel.saveAttachment(assignmentId, item.getFileName(), item.getKey(), item.getMimeType(), item.getSize(), item.getId());
    }

    @Override
    public void onProgress(AssignmentItem item) {
        // Each progress report replaces the row with the same id, so its progress advances in
        // place.
        addOrUpdateItem(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Callbacks from newInstance win; otherwise the activity is used if it implements the
        // interface. The ViewModel is scoped to the activity and is ready before onCreateView,
        // which calls reset on it.
        if (callbacks == null && context instanceof AssignmentFormCallbacks) callbacks = (AssignmentFormCallbacks) context;
        viewModel = new ViewModelProvider(requireActivity()).get(AssignmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied against the container.
        View rootView = inflater.inflate(R.layout.fragment_assignment_form, null);

        // Saved state takes precedence over the arguments; both use the same keys.
        if (savedInstanceState != null) {
            assignmentAction = savedInstanceState.getString("action");
            assignmentType = savedInstanceState.getString("type");
            assignmentId = savedInstanceState.getLong("id", 0L);
            extraData = (AssignmentSettings) savedInstanceState.getSerializable("extra_data");
            selectionsCount = savedInstanceState.getInt("selectionsCount");
        } else {
            assignmentAction = getArguments().getString("action");
            assignmentType = getArguments().getString("type");
            assignmentId = getArguments().getLong("id", assignmentId);
            extraData = (AssignmentSettings) getArguments().getSerializable("extra_data");
            selectionsCount = getArguments().getInt("selectionsCount");
        }

        // The attachment list and pending item start fresh with each view. bindViews must run
        // before updateVisibility, because the latter uses the views and the adapter bound there.
        attachmentItems = new ArrayList<>();
        pendingAttachment = new AssignmentItem();

        bindViews(rootView);
        updateVisibility(extraData);

        // Called after the form is built and before onViewCreated registers the attachment-result
        // observer.
        viewModel.reset();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys read back in onCreateView when the fragment is recreated.
        outState.putString("action", assignmentAction);
        outState.putString("type", assignmentType);
        outState.putSerializable("extra_data", extraData);
        outState.putLong("id", assignmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle, so the observer stops with the view. A non-null result
        // becomes a finished item (progress 100) with the server's id, name, size and URLs,
        // replacing the upload row with the same id. A null result means the save failed: the
        // pending item is removed and an error is shown.
        viewModel.getAttachmentResult().observe(getViewLifecycleOwner(), new Observer<AssignmentProgress>() {
            @Override
            public void onChanged(AssignmentProgress result) {
                if (result != null) {
                    AssignmentItem item = new AssignmentItem();
                    // Narrowed to int to match the AssignmentItem ids compared in addOrUpdateItem
                    // and removeItem.
                    item.setId((int) result.getId());
                    item.setType(8);
                    item.setFileName(result.getFileName());
                    // parseDouble throws if the size string is not a number.
                    item.setSize(Double.parseDouble(result.getFileSize()));
                    item.setUrl(result.getFileUrl());
                    item.setThumbnailUrl(result.getThumbnailUrl());
                    item.setProgress(100);
                    addOrUpdateItem(item);
                } else {
                    removeItem(pendingAttachment);
                    AppUtils.showErrorMessage(getActivity());
                }
            }
        });
    }

    @Override
    public void onStateChanged2(AssignmentItem item, TransferState state) {
        // Only in-progress and failed states update the row; other states change nothing here.
        if ("IN_PROGRESS".equalsIgnoreCase(state.name()) || "FAILED".equalsIgnoreCase(state.name())) {
            addOrUpdateItem(item);
        }
    }

    /**
     * Host-side receiver for every value the form produces. The visible and checked pairs tell the
     * host which options exist and their current state. setDueDateValue takes 1 for a number of
     * days and 2 for an exact date.
     */
    public interface AssignmentFormCallbacks {
        void setUnassignOverdue(boolean visible, boolean checked);

        void setExcludeCompleted(boolean visible, boolean checked);

        void setExcludeRules(boolean visible, boolean checked);

        void setAssignPrerequisites(boolean visible, boolean checked);

        void setSendCopyToInbox(boolean visible, boolean checked);

        void setHighPriority(boolean visible, boolean checked, String expirationDays);

        void setDueDateValue(int option, String value);

        void setAttachments(ArrayList items);

        void setMessage(String message);

        void setSubmitEnabled(boolean enabled);

        void setTitle(String title);

        void setScheduleDate(String scheduleDate);

        void setScheduled(boolean scheduled);
    }

}
