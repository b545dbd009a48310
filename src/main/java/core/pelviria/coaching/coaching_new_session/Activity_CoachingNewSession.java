/*
 * Builds the form a coach uses to schedule a coaching session with one coachee and submits it
 * through the TransferRecord view model. onCreate takes the coachee from the intent or the saved
 * state, observes three view model streams and requests the custom fields; the form views are
 * bound only once that load reports it is no longer loading. The date, start time and duration
 * pickers all feed updateSessionTimes, which rebuilds the start and end strings and rechecks for
 * conflicts, while the topic, form and place pickers come back through activity result launchers.
 * Bottom sheet choices return through onItemSelected by tag, and Done checks the location before
 * calling createSession, whose result broadcasts a listing update and closes the screen.
 */
package core.pelviria.coaching.coaching_new_session;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.squareup.picasso.Picasso;

import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.BottomSheetHelper;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.DropdownItem;
import core.pelviria.utils.PelviriaActivity;

import coaching2.CustomField;
import coaching2.CustomFieldsResult;
import coaching2.PagedResult;
import coaching2.ReviewType;
import coaching2.SessionConflictResult;
import coaching2.SessionDuration;
import coaching2.Topic;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import miraro.pelviria.R;

/**
 * Acts as the listener for four callbacks: the date picker, the time picker dialog, the bottom
 * sheets and the custom field answer adapter, so each picker reports back into this activity's
 * fields.
 */
public class Activity_CoachingNewSession extends PelviriaActivity
        implements DatePickerFragment.CustomFieldListener,
        TimePickerDialog.OnTimeSetListener,
        core.pelviria.utils.BottomSheetHelper.BottomSheetListener,
        core.pelviria.coaching.coaching_new_session.SessionAnswerAdapter.AnswerListener {

    /**
     * Set by validateLocation just before submitting; onDoneClicked reads it right after, so its
     * starting true value is never the one checked.
     */
    boolean locationValid = true;
    /**
     * Holds the custom field, conflict and session creation streams that onCreate observes, and
     * performs the createSession call.
     */
    private TransferRecord viewModel;
    private Geocoder geocoder;
    /**
     * The Place fields requested from autocomplete: name, address and coordinates, which are all
     * onPlaceResult reads.
     */
    private List placeFields;

    /**
     * Answers to the custom fields as CustomField objects, one per field id, with the answer text
     * stored as the title; passed as is to createSession.
     */
    private ArrayList customFieldValues = new ArrayList<>();
    /**
     * Start time in 24-hour form, seeded with the current hour and minute in onCreate and replaced
     * by onTimeSet.
     */
    private int hourOfDay;
    private int minuteOfHour;
    /**
     * API-formatted start and end strings, written only by updateSessionTimes and sent to both
     * checkConflicts and createSession.
     */
    private String startTime;
    private String endTime;
    private LinearLayout formContainer;
    private Topic selectedTopic, selectedForm;

    private String address, city, country;
    /**
     * The field whose dropdown is open, remembered by showOptions so the later
     * bottomSheetCustomField selection knows which answer and label to update.
     */
    private long customFieldId;
    /**
     * reviewType starts at 1, matching the ReviewType.findBy(1) label bindViews shows, and is sent
     * only if the review switch is on.
     */
    private int durationMinutes, reviewType = 1;
    /**
     * Chosen day in milliseconds; 0 means no day was chosen, and the label and time calculation
     * then use the current day.
     */
    private long selectedTimestamp = 0;
    private double longitude, latitude;
    private TextView locationWarningText, dateText, startTimeText, durationText,
            conflictText, topicText, formText, reviewRatingText, locationText, customFieldText;
    private Switch reviewSwitch;
    private EditText descriptionInput;
    /**
     * Filled from the selectedUserId extra on first creation and from the saved state after
     * recreation; 0 if neither has it.
     */
    private long coacheeId;
    private String coacheeName, coacheeImage;
    /**
     * The three launchers are registered while the activity is being constructed, as the Activity
     * Result API requires registration before the activity is started; each routes its result to
     * the matching on...Result method.
     */
    ActivityResultLauncher<Intent> topicPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> Activity_CoachingNewSession.this.onTopicResult(result)
    );
    ActivityResultLauncher<Intent> formPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> Activity_CoachingNewSession.this.onFormResult(result)
    );
    ActivityResultLauncher<Intent> placePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> Activity_CoachingNewSession.this.onPlaceResult(result)
    );

    /**
     * Opens the Places autocomplete overlay; the location field is disabled until onPlaceResult
     * enables it again, which keeps a second tap from opening another search.
     */
    private void startLocationSearch(View v) {
        locationText.setEnabled(false);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, placeFields).build(Activity_CoachingNewSession.this);
        placePickerLauncher.launch(intent);
    }

    // Lets the description scroll inside the scrolling parent while touched
    private boolean onDescriptionTouch(View view, MotionEvent motionEvent) {
        // Stops the parent from taking over the gesture while the finger is down, so a drag
        // scrolls the description text instead of the page.
        descriptionInput.getParent().requestDisallowInterceptTouchEvent(true);
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            descriptionInput.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event to the EditText, so typing, cursor moves and its own
        // scrolling still work.
        return false;
    }

    /**
     * Disabling the button before the request starts keeps a second tap from creating a duplicate
     * session; nothing in this code enables it again.
     */
    private void onDoneClicked(Button button, View view) {
        validateLocation();
        if (locationValid) {
            button.setEnabled(false);
            showLoading();
            submitSession();
        }
    }

    /**
     * The list holds one DropdownItem per SessionDuration, valued by its minutes, and the tag
     * routes the choice to the duration case of onItemSelected.
     */
    private void onDurationClicked(ArrayList list, View view) {
        showDialogFragment(core.pelviria.utils.BottomSheetHelper.newInstance(list, "bottomSheetDuration"));
    }

    /**
     * Seeds the picker with the date shown in the label, parsed with the same "MMM d, yyyy"
     * pattern; 201 is the view id that onDatePicked checks before it accepts a result.
     */
    private void onDateClicked(View view) {
        DateUtils.showDatePicker(
                DateUtils.parseDate(((TextView) view).getText().toString(), "MMM d, yyyy"),
                -1L, -1L, 201,
                Activity_CoachingNewSession.this,
                Activity_CoachingNewSession.this.getSupportFragmentManager()
        );
    }

    /**
     * Opens the schedule screen with the current user as coach, the coachee and the chosen day; it
     * is started without a launcher, so nothing it does flows back into this form.
     */
    private void onCheckScheduleClicked(View view) {
        Intent intent = new Intent(
                Activity_CoachingNewSession.this,
                core.pelviria.coaching.coaching_new_session.Activity_CoachingCheckSchedule.class);
        intent.putExtra("coachId", Application_Pelviria.getInstance().getCurrentUserId());
        intent.putExtra("coacheeId", coacheeId);
        intent.putExtra("coacheeName", coacheeName);
        intent.putExtra("selectedTimestamp", selectedTimestamp);
        startActivity(intent);
    }

    /**
     * The final false makes the dialog use a 12-hour clock, matching the AM/PM label built by
     * updateStartTimeLabel.
     */
    private void onStartTimeClicked(View view) {
        new TimePickerDialog(Activity_CoachingNewSession.this,
                Activity_CoachingNewSession.this, hourOfDay, minuteOfHour, false).show();
    }

    private void onTopicClicked(View v) {
        Intent intent = new Intent(
                Activity_CoachingNewSession.this,
                core.pelviria.coaching.coaching_new_session.Activity_CoachingSelectTopic.class);
        intent.putExtra("selectedTopic", selectedTopic);
        topicPickerLauncher.launch(intent);
    }

    /**
     * The form picker gets the current topic id, or -1 with no topic, together with the current
     * form so it can mark it.
     */
    private void onFormClicked(View view) {
        Intent intent = new Intent(
                Activity_CoachingNewSession.this,
                core.pelviria.coaching.coaching_new_session.Activity_CoachingSelectForm.class);
        long topicId = selectedTopic == null ? -1 : selectedTopic.getId();
        intent.putExtra("topicId", topicId);
        intent.putExtra("selectedForm", selectedForm);
        formPickerLauncher.launch(intent);
    }

    private void onRatingClicked(ArrayList items, View view) {
        showDialogFragment(core.pelviria.utils.BottomSheetHelper.newInstance(items, "bottomSheetRating"));
    }

    /**
     * A returned topic, even the same one, clears selectedForm and resets its label, because the
     * form list offered by onFormClicked depends on the topic id.
     */
    private void onTopicResult(ActivityResult result) {
        // Cancelled or empty results leave the selection unchanged.
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Topic topic = (Topic) result.getData().getExtras().getSerializable("selectedTopic");
            selectedTopic = topic;
            if (selectedTopic != null && topicText != null) {
                topicText.setText(selectedTopic.getTitle());
                topicText.setTextColor(ContextCompat.getColor(
                        Activity_CoachingNewSession.this,
                        R.color.textPrimary));
            }
            selectedForm = null;
            if (formText != null) {
                formText.setText(AppUtils.translate("None selected"));
            }
        }
    }

    /**
     * A cancelled or empty result keeps the previous form; a null form in an OK result clears the
     * selection but leaves the old label text.
     */
    private void onFormResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            selectedForm = (Topic) result.getData().getExtras().getSerializable("selectedForm");
            if (selectedForm != null) {
                formText.setText(selectedForm.getTitle());
                formText.setTextColor(ContextCompat.getColor(
                        Activity_CoachingNewSession.this,
                        R.color.textPrimary));
            }
        }
    }

    /**
     * Enabled again before the result code is checked, so a cancelled search also releases the
     * field.
     */
    private void onPlaceResult(ActivityResult result) {
        locationText.setEnabled(true);
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            // Coordinates are stored as soon as the place has them; city and country come from a
            // single reverse geocode lookup and keep their previous values if it finds nothing or
            // fails.
            Place place = Autocomplete.getPlaceFromIntent(result.getData());
            address = place.getAddress();
            try {
                if (place.getLatLng() != null) {
                    longitude = place.getLatLng().longitude;
                    latitude = place.getLatLng().latitude;
                    List addresses = geocoder.getFromLocation(
                            place.getLatLng().latitude, place.getLatLng().longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        city = ((Address) addresses.get(0)).getLocality();
                        country = ((Address) addresses.get(0)).getCountryName();
                    }
                }
            } catch (IOException e) {
                // A geocoder I/O failure is only logged, so the session can still be saved with
                // address and coordinates but without fresh city and country.
                AppUtils.logException(e);
            }
            // With name "Cafe" and address "1 Main St" the label reads "Cafe - 1 Main St"; when
            // the address already contains the name it shows the address alone. A missing name or
            // address leaves the label empty, which validateLocation later rejects.
            String locationName = "";
            if (place.getAddress() != null && place.getName() != null) {
                locationName = place.getAddress().contains(place.getName())
                        ? place.getAddress()
                        : place.getName() + " - " + place.getAddress();
            }
            locationText.setText(locationName);
            // Restores the normal background and hides the warning that validateLocation may have
            // shown.
            locationText.setBackground(ContextCompat.getDrawable(
                    Application_Pelviria.getInstance(), R.drawable.inputBackground));
            locationText.setEnabled(true);
            locationWarningText.setVisibility(View.GONE);
        }
    }

    /**
     * A null result hides the container and binds nothing; once loading ends the whole form is
     * bound and the custom fields are shown, and each such emission binds the views again.
     */
    private void onFormStateChanged(CustomFieldsResult result) {
        if (result == null) {
            formContainer.setVisibility(View.GONE);
            return;
        }
        formContainer.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            bindViews();
            showCustomFields(result);
        }
    }

    /**
     * A null result closes the screen without RESULT_OK; a finished save first broadcasts the
     * listing update, then sets RESULT_OK for the caller and closes.
     */
    private void onSaveResult(PagedResult result) {
        if (result == null) {
            finish();
            return;
        }
        formContainer.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            broadcastListingUpdate();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The conflict text is a warning only: submitting stays possible whether or not the coachee
     * already has a session in that period.
     */
    private void onConflictChanged(SessionConflictResult result) {
        if (result == null) {
            formContainer.setVisibility(View.GONE);
            return;
        }
        if (!result.isLoading()) {
            conflictText.setVisibility(result.getCoacheeSessions() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app registered for the
     * "update-coaching-listing" action receive it.
     */
    private void broadcastListingUpdate() {
        String id = "update-coaching-listing";
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(id));
    }

    /**
     * The adapter passes the answer in the field's title, which becomes the stored value for that
     * field id.
     */
    @Override
    public void saveAnswer(CustomField customField) {
        setCustomFieldValue(customField.getFieldId(), customField.getTitle());
    }

    // Updates, removes (empty value) or adds the answer for a custom field
    private void setCustomFieldValue(long fieldId, String value) {
        CustomField field = new CustomField();
        // For an existing entry, an empty value removes it and any other value replaces its text;
        // the method returns at once, so the list is never changed while the loop goes on.
        if (!customFieldValues.isEmpty()) {
            for (Object o : customFieldValues) {
                CustomField tempField = (CustomField) o;
                if (tempField.getFieldId() == fieldId) {
                    if (value.isEmpty()) {
                        customFieldValues.remove(tempField);
                    } else {
                        tempField.setTitle(value);
                    }
                    return;
                }
            }
        }
        // Reached only when no entry has this id; for example, answering field 7 with "Yes" twice
        // leaves one entry, and answering it "" afterwards removes it.
        field.setFieldId(fieldId);
        field.setTitle(value);
        customFieldValues.add(field);
    }

    private void showCustomFields(CustomFieldsResult result) {
        RecyclerView recycler = findViewById(R.id.recyclerView);
        // No custom fields, or an empty list, hides the list instead of showing an empty one.
        if (result == null || result.getCustomFields() == null || result.getCustomFields().isEmpty()) {
            recycler.setVisibility(View.GONE);
            return;
        }

        // The adapter is given this activity as its AnswerListener, so answers arrive in
        // saveAnswer and option lists in showOptions.
        core.pelviria.coaching.coaching_new_session.SessionAnswerAdapter adapter =
                new core.pelviria.coaching.coaching_new_session.SessionAnswerAdapter(
                        getSupportFragmentManager(),
                        Activity_CoachingNewSession.this);
        adapter.setItems(result.getCustomFields());

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        recycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOptions(TextView text, ArrayList fields, long fieldId) {
        // Only one pending dropdown is remembered; opening another before choosing replaces the
        // target label and field id.
        customFieldText = text;
        customFieldId = fieldId;
        ArrayList items = new ArrayList();
        // Each option's title is both the label and the value, so the selected value string is the
        // answer text itself.
        for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) {
            CustomField field = (CustomField) iterator.next();
            items.add(new DropdownItem(field.getTitle(), field.getTitle(), null));
        }
        showDialogFragment(core.pelviria.utils.BottomSheetHelper.newInstance(items, "bottomSheetCustomField"));
    }

    @Override
    public void onDatePicked(long time, long viewId) {
        // Only the picker opened by onDateClicked with id 201 is handled; the picker reports
        // seconds, converted here to milliseconds.
        if ((int) viewId == 201) {
            dateText.setText(DateUtils.formatDate((time * 1000L)));
            long millis = time * 1000L;
            selectedTimestamp = millis;
            // Recomputes start and end on the new day with the hour and minute already chosen.
            updateSessionTimes(hourOfDay, minuteOfHour);
        }
    }

    /**
     * result is the value string of the chosen DropdownItem: minutes for duration, a review type
     * number for rating and the option title for a custom field.
     */
    @Override
    public void onItemSelected(String result, String tag, Serializable bundle) {
        switch (tag) {
            case "bottomSheetRating":
                // The value is parsed back to an int and resolved through ReviewType.findBy, so it
                // must be one of the numbers bindViews put into the rating list.
                reviewType = ReviewType.findBy(Integer.parseInt(result)).getReviewType();
                reviewRatingText.setText(ReviewType.findBy(Integer.parseInt(result)).getText());
                break;
            case "bottomSheetDuration":
                // Changing the duration moves only the end time, which is why the times are
                // recomputed and rechecked right after.
                durationMinutes = SessionDuration.findBy(Integer.parseInt(result)).getMinutes();
                durationText.setText(SessionDuration.findBy(Integer.parseInt(result)).getText());
                updateSessionTimes(hourOfDay, minuteOfHour);
                break;
            // Uses the label and field id stored by the last showOptions call.
            case "bottomSheetCustomField":
                customFieldText.setText(result);
                setCustomFieldValue(customFieldId, result);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityCoachingNewSession);
        viewModel = new ViewModelProvider(this).get(TransferRecord.class);
        // Places is initialized once per process, with the googleAPIKey from the
        // "newAcademiesJson" preference; if the preference is missing or has no key it stays
        // uninitialized and the error is only logged.
        try {
            if (!Places.isInitialized()) {
                JSONObject academiesJson = new JSONObject(
                        AppUtils.getPreferences(Activity_CoachingNewSession.this)
                                .getString("newAcademiesJson", ""));
                if (academiesJson.has("googleAPIKey")) {
                    String apiKey = academiesJson.optString("googleAPIKey", "");
                    Places.initialize(Application_Pelviria.getInstance(), apiKey);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // These values must be set before bindViews runs, since updateSessionTimes and the labels
        // read the duration, hour and minute.
        placeFields = Arrays.asList(
                Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        geocoder = new Geocoder(this, Locale.getDefault());
        // Defaults to the SessionDuration for 60, the same one whose label bindViews shows first.
        durationMinutes = SessionDuration.findBy(60).getMinutes();
        hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minuteOfHour = Calendar.getInstance().get(Calendar.MINUTE);

        // First creation reads the intent extras, recreation reads the saved state
        if (savedInstanceState == null) {
            Intent extraIntent = getIntent();
            coacheeId = extraIntent.getLongExtra("selectedUserId", 0);
            coacheeImage = extraIntent.getStringExtra("selectedUserImage");
            coacheeName = extraIntent.getStringExtra("selectedUserName");
            selectedTimestamp = extraIntent.getLongExtra("selectedTimestamp", 0);
        } else {
            coacheeId = savedInstanceState.getLong("selectedUserId", 0);
            coacheeImage = savedInstanceState.getString("selectedUserImage");
            coacheeName = savedInstanceState.getString("selectedUserName");
            selectedTimestamp = savedInstanceState.getLong("selectedTimestamp");
        }

        setToolbarTitle(AppUtils.translate("New Coaching Session"));
        formContainer = findViewById(R.id.mainContainer);
        // Observers are attached before loadCustomFields, so the form appears when the custom
        // field result arrives.
        viewModel.customFieldsData.observe(this, value -> Activity_CoachingNewSession.this.onFormStateChanged((CustomFieldsResult) value));
        viewModel.sessionCreatedData.observe(this, value -> Activity_CoachingNewSession.this.onSaveResult((PagedResult) value));
        viewModel.conflictData.observe(this, value -> Activity_CoachingNewSession.this.onConflictChanged((SessionConflictResult) value));
        viewModel.loadCustomFields();
    }

    // Preserve coachee data and the selected date across recreation
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads back when savedInstanceState is not null.
        super.onSaveInstanceState(outState);
        outState.putLong("selectedUserId", coacheeId);
        outState.putString("selectedUserImage", coacheeImage);
        outState.putString("selectedUserName", coacheeName);
        outState.putLong("selectedTimestamp", selectedTimestamp);
    }

    /**
     * Binds labels, pickers and listeners, then fills the date and time fields from the current
     * state and ends with a conflict check for those times.
     */
    private void bindViews() {

        ImageView userImage = findViewById(R.id.userImage);
        Picasso.get().load(coacheeImage).placeholder(R.drawable.userPlaceholder).into(userImage);
        ((TextView) findViewById(R.id.coacheeName)).setText(coacheeName);
        ((TextView) findViewById(R.id.timezoneText)).setText(String.format(
                AppUtils.translate("All times will be set in your time zone: %s"),
                DateUtils.getTimeZone().getID() + " " + DateUtils.getTimeZone().getDisplayName(true, TimeZone.SHORT)));
        ((TextView) findViewById(R.id.durationTitle)).setText(AppUtils.translate("Select Duration"));
        ((TextView) findViewById(R.id.durationSubtitle)).setText(AppUtils.translate("How long the session will last"));
        // Each duration's value is its minutes as a string, which onItemSelected parses back with
        // SessionDuration.findBy.
        ArrayList durationItems = new ArrayList();
        for (SessionDuration duration : SessionDuration.values()) {
            durationItems.add(new DropdownItem(duration.getText(), String.valueOf(duration.getMinutes()), null));
        }
        durationText = findViewById(R.id.durationText);
        durationText.setText(SessionDuration.findBy(60).getText());
        durationText.setOnClickListener(v -> Activity_CoachingNewSession.this.onDurationClicked(durationItems, v));

        ((TextView) findViewById(R.id.dateTitle)).setText(AppUtils.translate("Selected Date"));
        ((TextView) findViewById(R.id.dateSubtitle)).setText(AppUtils.translate("When it will take place"));

        dateText = findViewById(R.id.dateText);
        dateText.setHint(String.format(AppUtils.translate("e.g. %s"),
                DateUtils.formatDate(new Date(System.currentTimeMillis()))));
        // Shows the day passed in the intent or saved state, or today when selectedTimestamp is
        // still 0.
        dateText.setText(DateUtils.formatDate(selectedTimestamp == 0
                ? Calendar.getInstance().getTime().getTime() : selectedTimestamp));

        dateText.setOnClickListener(v -> Activity_CoachingNewSession.this.onDateClicked(v));

        TextView checkScheduleButton = findViewById(R.id.checkScheduleButton);
        checkScheduleButton.setText(AppUtils.translate("Check Schedule"));
        checkScheduleButton.setOnClickListener(v -> Activity_CoachingNewSession.this.onCheckScheduleClicked(v));
        ((TextView) findViewById(R.id.startTimeTitle)).setText(AppUtils.translate("Select Start Time"));
        ((TextView) findViewById(R.id.startTimeSubtitle)).setText(AppUtils.translate("Choose an available time slot for both"));
        startTimeText = findViewById(R.id.startTimeText);

        startTimeText.setHint(AppUtils.translate("e.g. 04:00 pm"));
        startTimeText.setOnClickListener(v -> Activity_CoachingNewSession.this.onStartTimeClicked(v));
        // Fills startTime and endTime from the current hour and minute before the check at the end
        // of this method uses them.
        updateSessionTimes(hourOfDay, minuteOfHour);
        updateStartTimeLabel(hourOfDay, minuteOfHour);
        conflictText = findViewById(R.id.resultText);
        conflictText.setText(AppUtils.translate("This learner already has a session during this time period, but you can still schedule this session"));
        ((TextView) findViewById(R.id.topicTitle)).setText(AppUtils.translate("Select Coaching Topic"));
        topicText = findViewById(R.id.topicText);
        topicText.setText(AppUtils.translate("Without Topic"));
        TextView selectTopicButton = findViewById(R.id.selectTopic);
        selectTopicButton.setText(AppUtils.translate("Select"));
        selectTopicButton.setOnClickListener(v -> Activity_CoachingNewSession.this.onTopicClicked(v));
        ((TextView) findViewById(R.id.formTitle)).setText(AppUtils.translate("Select Form"));
        formText = findViewById(R.id.formText);
        formText.setText(AppUtils.translate("None selected"));
        TextView selectTopicButton2 = findViewById(R.id.selectForm);
        selectTopicButton2.setText(AppUtils.translate("Select"));
        selectTopicButton2.setOnClickListener(v -> Activity_CoachingNewSession.this.onFormClicked(v));
        ((TextView) findViewById(R.id.reviewTitle)).setText(AppUtils.translate("Allow Review"));
        ((TextView) findViewById(R.id.reviewSubtitle)).setText(AppUtils.translate("Team Members can review and rate the session"));
        ArrayList ratingItems;
        ratingItems = new ArrayList();
        // Each rating value is its review type number as a string, read back through
        // ReviewType.findBy in onItemSelected.
        for (ReviewType rating : ReviewType.values()) {
            ratingItems.add(new DropdownItem(rating.getText(), String.valueOf(rating.getReviewType()), null));
        }
        reviewRatingText = findViewById(R.id.ratingText);
        reviewRatingText.setText(ReviewType.findBy(1).getText());
        reviewRatingText.setOnClickListener(v -> Activity_CoachingNewSession.this.onRatingClicked(ratingItems, v));
        reviewSwitch = findViewById(R.id.reviewSwitch);
        // The rating chooser is shown only while reviews are allowed; submitSession sends -1 in
        // place of the review type when the switch is off.
        reviewSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> Activity_CoachingNewSession.this.onReviewToggled(buttonView, isChecked));

        ((TextView) findViewById(R.id.locationTitle)).setText(AppUtils.translate("Location"));
        ((TextView) findViewById(R.id.locationSubtitle)).setText(AppUtils.translate("Where the session will take place"));
        locationWarningText = findViewById(R.id.locationWarning);
        locationWarningText.setText(AppUtils.translate("Fill location to continue"));
        locationText = findViewById(R.id.locationText);
        locationText.setHint(AppUtils.translate("e.g. 19 Broadway Avenue, New York"));
        locationText.setOnClickListener(v -> Activity_CoachingNewSession.this.startLocationSearch(v));
        ((TextView) findViewById(R.id.descriptionTitle)).setText(AppUtils.translate("Description"));
        ((TextView) findViewById(R.id.descriptionSubtitle)).setText(AppUtils.translate("Optional"));
        descriptionInput = findViewById(R.id.descriptionInput);
        descriptionInput.setHint(AppUtils.translate("The description will be visible to learner"));
        descriptionInput.setOnTouchListener((v, event) -> Activity_CoachingNewSession.this.onDescriptionTouch(v, event));
        Button doneButton = findViewById(R.id.doneButton);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(AppUtils.translate("Done"));
        doneButton.setOnClickListener(v -> Activity_CoachingNewSession.this.onDoneClicked(doneButton, v));
        // Checks conflicts with -1 as the last argument, the same value updateSessionTimes passes.
        viewModel.checkConflicts(coacheeId, startTime, endTime, -1);
    }

    /**
     * Stores the picked time, then refreshes the label and recomputes start and end, which also
     * rechecks conflicts.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        hourOfDay = hour;
        minuteOfHour = minute;
        updateStartTimeLabel(hourOfDay, minuteOfHour);
        updateSessionTimes(hourOfDay, minuteOfHour);
    }

    /**
     * Zero-pads single digits: 5 gives "05" and 12 gives "12".
     */
    public String padTwoDigits(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    // Recomputes start and end from the selected date, time and duration, then checks for conflicts
    private void updateSessionTimes(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The day comes from selectedTimestamp (today while it is 0), with only hour and minute
        // replaced. Seconds and milliseconds stay from that timestamp.
        calendar.setTime(new Date(selectedTimestamp == 0 ? System.currentTimeMillis() : selectedTimestamp));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // The start string is taken before the calendar is moved to the end time.
        startTime = DateUtils.formatApiDate(calendar.getTimeInMillis());
        // Calendar lenience carries minutes past 59 into the hour: a 10:50 start with 60 minutes
        // sets minute 110 and gives 11:50, and a 23:30 start rolls into the next day.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), hour, minute + durationMinutes);
        endTime = DateUtils.formatApiDate(calendar.getTimeInMillis());
        viewModel.checkConflicts(coacheeId, startTime, endTime, -1);
    }

    /**
     * Converts the 24-hour time to a 12-hour label: 0:05 gives "12:05 AM", 9:30 gives "09:30 AM",
     * 12:00 gives "12:00 PM" and 15:07 gives "03:07 PM".
     */
    private void updateStartTimeLabel(int hour, int minute) {
        String displayTime;
        if (hour == 0) {
            displayTime = "12:" + padTwoDigits(minute) + " AM";
        } else if (hour < 12) {
            displayTime = padTwoDigits(hour) + ":" + padTwoDigits(minute) + " AM";
        } else if (hour == 12) {
            displayTime = padTwoDigits(hour) + ":" + padTwoDigits(minute) + " PM";
        } else {
            displayTime = padTwoDigits(hour % 12) + ":" + padTwoDigits(minute) + " PM";
        }
        startTimeText.setText(displayTime);
    }

    private void onReviewToggled(CompoundButton unused, boolean isChecked) {
        if (isChecked) reviewRatingText.setVisibility(View.VISIBLE);
        else reviewRatingText.setVisibility(View.GONE);
    }

    /**
     * Empty location text marks the field with the error background and shows the warning; the
     * flag is then set from the same emptiness test.
     */
    private void validateLocation() {
        if (locationText.getText().toString().isEmpty()) {
            locationText.setBackground(ContextCompat.getDrawable(
                    Application_Pelviria.getInstance(), R.drawable.inputErrorBackground));
            locationWarningText.setVisibility(View.VISIBLE);
        }
        locationValid = !locationText.getText().toString().isEmpty();
    }

    /**
     * Missing topic and form are sent as -1, as is the review type when reviews are off; times
     * come from the last updateSessionTimes call.
     */
    private void submitSession() {
        viewModel.createSession(
                coacheeId,
                selectedTopic == null ? -1 : selectedTopic.getId(),
                selectedForm == null ? -1 : selectedForm.getId(),
                descriptionInput.getText().toString(),
                reviewSwitch.isChecked() ? reviewType : -1,
                startTime, endTime, 0,
                address, longitude, latitude, city, country,
                customFieldValues);
    }
}
