/*
 * Shows and edits a user's automated response for one academy. onCreateView inflates the layout,
 * wires the views and listeners, then starts AutomatedResponseTask, whose loadCallback fills the
 * form from the parsed AutomatedResponseSettings. The switch, date fields and clear button change
 * that shared settings object as the user edits, and the date dialogs report back through
 * onDatePicked. Save copies the text fields into the same object, checks it only when the response
 * is enabled, and runs SaveAutomatedResponseTask, whose saveCallback closes the activity on
 * success. All days are kept as epoch seconds, with 0 meaning no date.
 */
package pelviria.autoresponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import core.pelviria.profile.DatePickerFragment;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;
import core.pelviria.utils.DateUtils;
import core.schoox.utils.HttpHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import miraro.pelviria.R;

public class AutoResponseFragment extends CategoryFragment implements DatePickerFragment.CustomFieldListener {


    /**
     * Academy whose response is loaded and saved; it stays 0 when the fragment has no arguments.
     */
    private long academyId;
    private View rootView;
    private EditText subjectEdit, messageEdit;
    private LinearLayout contentLayout;
    private RelativeLayout progressLayout, formLayout;
    private Switch enabledSwitch;
    private Button saveButton;
    private TextView turnOnLabel, firstDayLabel, lastDayLabel, optionalLabel, firstDayValue, lastDayValue, startsOnLabel,
            endsOnLabel, subjectLabel, subjectHintLabel, messageLabel;

    private ImageView clearLastDayButton;
    /**
     * Both are created in setListeners, which must run before the load task starts so that the
     * task gets a non-null callback.
     */
    private HttpHelper.ResponseCallback loadCallback, saveCallback;
    /**
     * The single settings object that every listener reads and writes. onCreateView sets an empty
     * one so clicks before the load finishes have something to change, and a successful load
     * replaces it.
     */
    private AutomatedResponseSettings automatedResponse;

    /**
     * setLabelTexts, setListeners and the callbacks all use these views, so this must run right
     * after the layout is inflated.
     */
    private void findViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        formLayout = (RelativeLayout) rootView.findViewById(R.id.form_layout);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        enabledSwitch = (Switch) rootView.findViewById(R.id.enabled_switch);
        saveButton = (Button) rootView.findViewById(R.id.save_button);
        clearLastDayButton = (ImageView) rootView.findViewById(R.id.clear_last_day_button);
        subjectEdit = (EditText) rootView.findViewById(R.id.subject_edit);
        messageEdit = (EditText) rootView.findViewById(R.id.message_edit);
        turnOnLabel = (TextView) rootView.findViewById(R.id.turn_on_label);
        firstDayLabel = (TextView) rootView.findViewById(R.id.first_day_label);
        lastDayLabel = (TextView) rootView.findViewById(R.id.last_day_label);
        optionalLabel = (TextView) rootView.findViewById(R.id.optional_label);
        subjectLabel = (TextView) rootView.findViewById(R.id.subject_label);
        messageLabel = (TextView) rootView.findViewById(R.id.message_label);
        lastDayValue = (TextView) rootView.findViewById(R.id.last_day_value);
        firstDayValue = (TextView) rootView.findViewById(R.id.first_day_value);
        startsOnLabel = (TextView) rootView.findViewById(R.id.starts_on_label);
        endsOnLabel = (TextView) rootView.findViewById(R.id.ends_on_label);
        subjectHintLabel = (TextView) rootView.findViewById(R.id.subject_hint_label);
    }

    /**
     * The bundle key must match the one read in readArguments.
     */
    public static AutoResponseFragment newInstance(long academyId) {
        AutoResponseFragment fragment = new AutoResponseFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("academyId", academyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle bundle) {

        if (bundle != null) {
            academyId = bundle.getLong("academyId");
        }
    }

    private void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
        enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the model in step with the switch; validateAndSave checks the fields only
                // while this flag is set.
                automatedResponse.setEnabled(enabledSwitch.isChecked());

                contentLayout.setVisibility(enabledSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        clearLastDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is the no-last-day value: setLastDay skips its end-of-day rounding for it,
                // and validateAndSave then skips the range check.
                automatedResponse.setLastDay(0);
                lastDayValue.setText(AppUtils.translate("No last day"));
                lastDayValue.setTextColor(getResources().getColor(R.color.hint_text));
            }
        });

        firstDayValue.setOnClickListener(dateClickListener);
        lastDayValue.setOnClickListener(dateClickListener);
        loadCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // A null body hides the spinner but leaves the form hidden, so only the error
                // shows.
                if (result == null) {
                    AppUtils.showErrorMessage(getActivity());
                    progressLayout.setVisibility(View.GONE);
                    return;
                }

                progressLayout.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);

                // parse returns null for text it cannot read; the form is already visible then and
                // keeps the empty settings made in onCreateView.
                AutomatedResponseSettings parsed = AutomatedResponseSettings.parse(result.toString());

                if (parsed != null) {
                    automatedResponse = parsed;
                    enabledSwitch.setChecked(automatedResponse.isEnabled());
                    // Clears any error backgrounds left from an earlier validation.
                    subjectEdit.setBackgroundResource(R.drawable.field_background);
                    messageEdit.setBackgroundResource(R.drawable.field_background);
                    firstDayValue.setBackgroundResource(R.drawable.field_background);
                    subjectEdit.setText(automatedResponse.getSubject());
                    messageEdit.setText(automatedResponse.getMessage());
                    if (automatedResponse.getFirstDay() != 0) {
                        // Days are stored in seconds, while formatTimestamp gets milliseconds, as
                        // in onDatePicked.
                        firstDayValue.setText(DateUtils.formatTimestamp(automatedResponse.getFirstDay() * 1000));
                        firstDayValue.setTextColor(getResources().getColor(R.color.date_text));
                    } else {
                        // With no first day, today's date is shown only as a hint in the hint
                        // colour. firstDay stays 0, so saving while the response is enabled flags
                        // this field.
                        long currentTimeMillis = System.currentTimeMillis();
                        firstDayValue.setText(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(currentTimeMillis))));
                        firstDayValue.setTextColor(getResources().getColor(R.color.hint_text));
                    }
                    if (automatedResponse.getLastDay() != 0) {
                        lastDayValue.setText(DateUtils.formatTimestamp(automatedResponse.getLastDay() * 1000));
                        lastDayValue.setTextColor(getResources().getColor(R.color.date_text));
                    } else {
                        lastDayValue.setText(AppUtils.translate("No last day"));
                        lastDayValue.setTextColor(getResources().getColor(R.color.hint_text));
                    }
                    contentLayout.setVisibility(enabledSwitch.isChecked() ? View.VISIBLE : View.GONE);
                } else {
                    AppUtils.showErrorMessage(getActivity());
                }

            }

            @Override
            public void onError(String err) {
                AppUtils.showErrorMessage(getActivity());
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {

            }
        };
        saveCallback = new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // The activity is closed without reading the response body.
                progressLayout.setVisibility(View.GONE);
                getActivity().finish();
            }

            @Override
            public void onError(String err) {
                progressLayout.setVisibility(View.GONE);
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Reads the edited text into the model and resets all error backgrounds. When the response is
     * enabled, it marks each invalid field before deciding whether to send; a disabled response is
     * saved without any checks.
     */
    private void validateAndSave() {
        automatedResponse.setSubject(subjectEdit.getText().toString());
        automatedResponse.setMessage(messageEdit.getText().toString());
        subjectEdit.setBackgroundResource(R.drawable.field_background);
        messageEdit.setBackgroundResource(R.drawable.field_background);
        firstDayValue.setBackgroundResource(R.drawable.field_background);
        if (automatedResponse.isEnabled()) {
            boolean valid = true;
            // Example: a first day at 00:00:00 and a last day at 23:59:59 of the same day pass,
            // because setFirstDay and setLastDay round to the start and end of the day. A first
            // day one day after the last day fails.
            if (automatedResponse.getFirstDay() == 0) {
                firstDayValue.setBackgroundResource(R.drawable.field_background_error);
                valid = false;
            } else if (automatedResponse.getLastDay() != 0 && automatedResponse.getFirstDay() > automatedResponse.getLastDay()) {
                firstDayValue.setBackgroundResource(R.drawable.field_background_error);
                valid = false;
            }
            if (automatedResponse.getSubject().isEmpty()) {
                subjectEdit.setBackgroundResource(R.drawable.field_background_error);
                valid = false;
            }
            // An empty message returns at once; error backgrounds already set for the date or
            // subject stay shown.
            if (automatedResponse.getMessage().isEmpty()) {
                messageEdit.setBackgroundResource(R.drawable.field_background_error);
                return;
            }
            if (!valid) return;
        }

        // The user id is read from the application singleton at save time.
        SaveAutomatedResponseTask task = new SaveAutomatedResponseTask(academyId,
                Application_Pelviria.getInstance().getCurrentUserId(), automatedResponse, saveCallback);
        task.execute();
    }

    private void setLabelTexts() {
        turnOnLabel.setText(AppUtils.translate("Turn On Automated Response"));
        firstDayLabel.setText(AppUtils.translate("First Day"));
        lastDayLabel.setText(AppUtils.translate("Last Day"));
        optionalLabel.setText(AppUtils.translate("Optional"));
        startsOnLabel.setText(AppUtils.translate("The auto response will start on:"));
        endsOnLabel.setText(AppUtils.translate("The auto response will end on:"));
        subjectLabel.setText(AppUtils.translate("Subject"));
        subjectHintLabel.setText(AppUtils.translate("Write a subject for the response"));
        messageLabel.setText(AppUtils.translate("Message"));
        subjectEdit.setHint(AppUtils.translate("Write a subject…"));
        messageEdit.setHint(AppUtils.translate("Senders will see this message"));
        saveButton.setText(AppUtils.translate("Save"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_automated_response, container, false);

        // academyId is read from the arguments, which are kept when the fragment is recreated.
        readArguments(getArguments());
        // Created before setListeners so the switch and date handlers never see null before the
        // load returns.
        automatedResponse = new AutomatedResponseSettings();
        findViews();
        setLabelTexts();
        setListeners();
        // The form stays hidden behind the progress view until loadCallback has a result.
        formLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // Started last, after readArguments has set academyId and setListeners has built
        // loadCallback.
        new AutomatedResponseTask(academyId,
                Application_Pelviria.getInstance().getCurrentUserId(), loadCallback).execute();
        return rootView;
    }

    /**
     * The date dialog calls this with a time in seconds. The time is moved to midnight in the
     * DateUtils time zone, kept in milliseconds for display, and divided by 1000 for the model.
     */
    @Override
    public void onDatePicked(long timestamp, long tag) {
        Calendar calendar = Calendar.getInstance(DateUtils.getTimeZone());
        calendar.setTimeInMillis(timestamp * 1000);
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        timestamp = calendar.getTimeInMillis();
        if (tag == 1) {
            // setFirstDay rounds again to midnight, in the default time zone. For a last day,
            // setLastDay moves the value on to 23:59:59 of that day, so a pick at 14:30 is stored
            // as 23:59:59 of the same day when both zones agree.
            automatedResponse.setFirstDay(timestamp / 1000);
            firstDayValue.setText(DateUtils.formatTimestamp(timestamp));
            firstDayValue.setTextColor(getResources().getColor(R.color.selected_date_text));
            // Picking a first day clears the error mark that validateAndSave may have set.
            firstDayValue.setBackgroundResource(R.drawable.field_background);
        } else if (tag == 2) {
            automatedResponse.setLastDay(timestamp / 1000);
            lastDayValue.setText(DateUtils.formatTimestamp(timestamp));
            lastDayValue.setTextColor(getResources().getColor(R.color.selected_date_text));
        }
    }

    /**
     * Built by a field initialiser, so it already exists when setListeners attaches it to both
     * date views.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any tag other than 1 or 2 leaves this plain DialogFragment as the one that is shown.
            DialogFragment dpf = new DialogFragment();
            Calendar calendar = Calendar.getInstance(DateUtils.getTimeZone());
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            // Today's midnight in seconds; the millisecond field is not cleared, but integer
            // division by 1000 drops it.
            long currentDate = calendar.getTimeInMillis() / 1000;
            // The view tag tells which date is being picked: 1 = first day, 2 = last day
            int id = Integer.parseInt((String) v.getTag());
            switch (id) {
                case 1:
                    // An unset day opens the dialog on today; the initial day is passed in seconds
                    // and today's date in milliseconds.
                    long firstDay = automatedResponse.getFirstDay() == 0 ?
                            currentDate : automatedResponse.getFirstDay();
                    dpf = DatePickerFragment.newInstance(AutoResponseFragment.this, firstDay, currentDate * 1000, -1, 1);
                    break;
                case 2:
                    long lastDay = automatedResponse.getLastDay() == 0 ?
                            currentDate : automatedResponse.getLastDay();
                    dpf = DatePickerFragment.newInstance(AutoResponseFragment.this, lastDay, currentDate * 1000, -1, 2);
                    break;
            }

            // Both days use the same fragment tag; the tag number passed to newInstance is what
            // tells them apart in onDatePicked.
            dpf.show(getParentFragmentManager(), "datePicker");
        }
    };

}
