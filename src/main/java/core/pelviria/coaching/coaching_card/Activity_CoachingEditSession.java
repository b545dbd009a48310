/*
 * Lets a coach change an existing coaching session's duration, date, start time, topic, form,
 * review setting, location, description and custom-field answers, then sends the change through
 * CoachingCardViewModel. onCreate takes the EditSessionData from the intent or the saved bundle,
 * binds views and translated copy, fills every field from that data, and asks the view model for
 * custom fields. Pickers, launched screens and bottom sheets write their results into shared
 * fields such as startTime, endTime, durationMinutes, selectedTopic, selectedForm and
 * customFields. Done checks the location and then asks for confirmation: a plain dialog when a
 * session id exists, otherwise a recurrence-scope dialog. The chosen id reaches saveSession, and
 * once the update stops loading the listing is notified and the screen closes with RESULT_OK.
 */
package core.pelviria.coaching.coaching_card;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import core.pelviria.coaching.coaching_new_session.Activity_CoachingCheckSchedule;
import core.pelviria.coaching.coaching_new_session.Activity_CoachingSelectForm;
import core.pelviria.coaching.coaching_new_session.Activity_CoachingSelectTopic;
import core.pelviria.profile.DatePickerFragment;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.BottomSheetHelper;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.DropdownItem;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.coaching.coaching_card.CoachingCardAdapter;
import core.schoox.coaching.coaching_card.CoachingCardViewModel;

import data.CoachingSessionItem;
import data.EditSessionData;
import data.SessionScope;

import coaching2.CustomField;
import coaching2.CustomFieldsResult;
import coaching2.PagedResult;
import coaching2.ReviewType;
import coaching2.SessionDuration;
import coaching2.Topic;

import recurrence.RecurrenceDialog;
import recurrence.RecurrenceOption;

import miraro.pelviria.R;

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

/**
 * Acts as the callback target for the date picker, time picker, bottom sheets, custom-field
 * adapter, alert dialog and recurrence dialog; each callback tells its source apart by a target
 * id, tag or request number.
 */
public class Activity_CoachingEditSession extends PelviriaActivity implements DatePickerFragment.CustomFieldListener, TimePickerDialog.OnTimeSetListener, BottomSheetHelper.BottomSheetListener,
        CoachingCardAdapter.CardFieldListener, AlertDialogFragment.AlertClickListener, RecurrenceDialog.RecurrenceListener {
        private LinearLayout contentLayout;
        private ImageView coachImage;
        private TextView coachName;
        private TextView timeZoneNote;
        /**
         * Sentence naming the device time zone, built once in populateFields and shown in
         * timeZoneNote.
         */
        private String timeZoneText;

        private TextView durationLabel;
        private TextView durationHint;
        private TextView durationView;
        /**
         * Raw list holding one DropdownItem per SessionDuration, built in bindLabels and shown by
         * onDurationClick.
         */
        private ArrayList durationOptions;

        private TextView dateLabel;
        private TextView dateHint;
        private TextView dateView;
        private TextView checkScheduleView;

        private TextView startTimeLabel;
        private TextView startTimeHint;
        private TextView startTimeView;

        private TextView topicLabel;
        private TextView topicView;
        private TextView topicButton;
        private TextView formLabel;
        private TextView formView;
        private TextView formButton;

        private TextView allowReviewLabel;
        private TextView reviewHint;
        private TextView reviewView;
        private Switch reviewSwitch;
        /**
         * Raw list holding one DropdownItem per ReviewType, built in bindLabels and shown when the
         * review text is tapped.
         */
        private ArrayList reviewOptions;

        private TextView locationLabel;
        private TextView locationHint;
        private TextView locationWarning;
        private TextView locationView;

        private TextView descriptionLabel;
        private TextView optionalLabel;
        private EditText descriptionInput;

        Button doneButton;

        /**
         * Starts as an empty Topic so that resetTopicSelection can fill it in place; a topic
         * result may replace it with null, which saveSession sends as -1.
         */
        private Topic selectedTopic = new Topic();
        /**
         * Set to null whenever a new topic comes back, because the form picker is scoped to the
         * topic id; saveSession sends null as -1.
         */
        private Topic selectedForm = new Topic();
        /**
         * Review type sent while the switch is on. It defaults to 1, which matches the default
         * text set in bindLabels, and is overwritten from sessionData or from the rating sheet.
         */
        private int reviewType = 1;
        /**
         * Start and end in the API date format. They begin as the session's own strings and are
         * rebuilt by updateTimes after any change to date, time or duration.
         */
        private String startTime;
        private String endTime;
        /**
         * Session length, added to the start time in updateTimes to get the end.
         */
        private int durationMinutes;
        /**
         * Chosen start hour (0 to 23) and minute; they are kept so that a later change of date or
         * duration keeps the same time of day.
         */
        private int hourOfDay;
        private int minuteOfHour;
        /**
         * Milliseconds of the chosen date. updateTimes replaces its hour and minute, and the
         * check-schedule screen receives it as is.
         */
        private long selectedTimestamp;

        /**
         * Answers sent with the update. bindCustomFields seeds them from the session; the adapter
         * callbacks and the custom-field sheet change them.
         */
        private ArrayList customFields = new ArrayList<CustomField>();
        /**
         * Row view and field id that opened the custom-field sheet, remembered so that
         * onItemSelected can write the choice back to the right row.
         */
        private TextView customFieldView;
        private long customFieldId;

        /**
         * Written by validateLocation just before onDoneClick reads it.
         */
        boolean canSave = true;

        /**
         * Location values sent with the update: loadLocationFields seeds them from the session and
         * onPlaceResult replaces them with a picked place.
         */
        private String locationAddress;
        private double longitude;
        private double latitude;
        private String locality;
        private String country;

        /**
         * Place fields requested from the autocomplete screen; onPlaceResult reads the name, the
         * address and the coordinates.
         */
        private List<Place.Field> placeFields;
        /**
         * Reverse geocoder that turns picked coordinates into locality and country names in the
         * device locale.
         */
        private Geocoder geocoder;

        /**
         * The only state written to the saved bundle; every other field is rebuilt from it in
         * onCreate.
         */
        private EditSessionData sessionData;
        private CoachingCardViewModel viewModel;

        /**
         * Setup runs in a fixed order: view model, Places, session data, start hour and minute,
         * views, labels, field values, observers, and then the custom-field load.
         */
        @Override
        protected void onCreate(Bundle bundle) {
                super.onCreate(bundle);
                setContentView(R.layout.activity_coaching_edit_session);

                // Scoped to this activity through ViewModelProvider, so it outlives configuration
                // changes while the activity is recreated.
                viewModel = new ViewModelProvider(this).get(CoachingCardViewModel.class);

                try {
                        // Initialize the SDK
                        if (!Places.isInitialized()){
                                // Places has to be initialized before onPlaceClick builds the
                                // autocomplete intent; the key is read from a JSON string kept in
                                // preferences.
                                SharedPreferences prefs = AppUtils.getPreferences(Activity_CoachingEditSession.this);

                                // A missing or unparsable stored string makes the JSONObject
                                // constructor throw; the catch below logs it and Places stays
                                // uninitialized.
                                JSONObject json = new JSONObject(prefs.getString("newAcademiesJson", ""));
                                String googleAPIKey = "";
                                // When the JSON has no key entry, Places is not initialized here
                                // at all.
                                if (json.has("googleAPIKey")) {
                                        googleAPIKey = json.optString("googleAPIKey", "");
                                        Places.initialize(Application_Pelviria.getInstance(), googleAPIKey);
                                }
                        }
                } catch (Exception e) {
                        AppUtils.logException(e);
                }

                placeFields = Arrays.asList(Place.Field.NAME,
                        Place
                                .Field.ADDRESS, Place.Field.LAT_LNG);

                geocoder = new Geocoder(this, Locale.getDefault());

                // A recreated activity takes the copy saved in onSaveInstanceState instead of the
                // intent's original. In both cases sessionData must be non-null, because the
                // following lines dereference it straight away.
                if (bundle == null) sessionData = (EditSessionData) getIntent().getSerializableExtra("edit_session_data");
                else sessionData = (EditSessionData) bundle.getSerializable("edit_session_data");

                // Seeds the time picker with the session start in the device's default zone; for
                // example, a start of 14:30 local time gives hourOfDay 14 and minuteOfHour 30.
                Calendar sessionCal = Calendar.getInstance();
                sessionCal.setTimeInMillis(DateUtils.toMillis(sessionData.getStartDate()));
                hourOfDay = sessionCal.get(Calendar.HOUR_OF_DAY);
                minuteOfHour = sessionCal.get(Calendar.MINUTE);

                setToolbarTitle(AppUtils.translate("Edit Coaching Session"));

                // Order matters here. bindLabels and populateFields use the views bound first, and
                // populateFields overwrites defaults that bindLabels sets, such as the review
                // text.
                bindViews();
                bindLabels();
                populateFields();

                // Both observers are attached before loadCustomFields runs, so the first result
                // reaches onCustomFieldsLoaded.
                viewModel.customFieldsData.observe(this, this::onCustomFieldsLoaded);
                viewModel.updateResultData.observe(this, this::onListingState);

                viewModel.loadCustomFields();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // onCreate reads this same key back when the activity is recreated.
                outState.putSerializable("edit_session_data", sessionData);
        }

        // ── Bind UI elements and apply localized copy ──

        private void bindViews() {
                // Each id must exist in activity_coaching_edit_session; a missing one leaves its
                // field null, and the later calls on it would fail.
                contentLayout     = (LinearLayout) findViewById(R.id.contentLayout);
                coachName         = (TextView)     findViewById(R.id.coachName);
                coachImage        = (ImageView)    findViewById(R.id.coachImage);
                timeZoneNote      = (TextView)     findViewById(R.id.timeZoneNote);
                durationLabel     = (TextView)     findViewById(R.id.durationLabel);
                durationHint      = (TextView)     findViewById(R.id.durationHint);
                durationView      = (TextView)     findViewById(R.id.durationView);
                dateLabel         = (TextView)     findViewById(R.id.dateLabel);
                dateHint          = (TextView)     findViewById(R.id.dateHint);
                dateView          = (TextView)     findViewById(R.id.dateView);
                checkScheduleView = (TextView)     findViewById(R.id.checkScheduleView);
                startTimeLabel    = (TextView)     findViewById(R.id.startTimeLabel);
                startTimeHint     = (TextView)     findViewById(R.id.startTimeHint);
                startTimeView     = (TextView)     findViewById(R.id.startTimeView);
                topicLabel        = (TextView)     findViewById(R.id.topicLabel);
                topicView         = (TextView)     findViewById(R.id.topicView);
                topicButton       = (TextView)     findViewById(R.id.topicButton);
                formLabel         = (TextView)     findViewById(R.id.formLabel);
                formView          = (TextView)     findViewById(R.id.formView);
                formButton        = (TextView)     findViewById(R.id.formButton);
                allowReviewLabel  = (TextView)     findViewById(R.id.allowReviewLabel);
                reviewHint        = (TextView)     findViewById(R.id.reviewHint);
                reviewView        = (TextView)     findViewById(R.id.reviewView);
                reviewSwitch      = (Switch)       findViewById(R.id.reviewSwitch);
                locationLabel     = (TextView)     findViewById(R.id.locationLabel);
                locationHint      = (TextView)     findViewById(R.id.locationHint);
                locationWarning   = (TextView)     findViewById(R.id.locationWarning);
                locationView      = (TextView)     findViewById(R.id.locationView);
                descriptionLabel  = (TextView)     findViewById(R.id.descriptionLabel);
                optionalLabel     = (TextView)     findViewById(R.id.optionalLabel);
                descriptionInput  = (EditText)     findViewById(R.id.descriptionInput);
                doneButton        = (Button)       findViewById(R.id.done_button);
        }

        private void bindLabels() {

                durationLabel.setText(AppUtils.translate("Select Duration"));
                durationHint.setText(AppUtils.translate("How long the session will last in minutes"));
                // Each duration's value is its minute count as text, parsed back in
                // onItemSelected.
                durationOptions = new ArrayList<DropdownItem>();
                // The display text of each option comes from SessionDuration.getText, and its
                // value is the minute count as a string.
                for (SessionDuration sessionDuration : SessionDuration.values()){
                        durationOptions.add(new DropdownItem(sessionDuration.getText(), String.valueOf(sessionDuration.getMinutes()), null));
                }

                dateLabel.setText(AppUtils.translate("Selected Date"));
                dateHint.setText(AppUtils.translate("When it will take place"));
                // The hint uses today's date as a format example.
                dateView.setHint(String.format(AppUtils.translate("e.g. %s"), DateUtils.formatDate(new Date(System.currentTimeMillis()))));

                checkScheduleView.setText(AppUtils.translate("Check Schedule"));

                startTimeLabel.setText(AppUtils.translate("Select Start Time"));
                startTimeHint.setText(AppUtils.translate("Choose available time for both"));
                startTimeView.setHint(AppUtils.translate("e.g. 04:00 PM"));

                topicLabel.setText(AppUtils.translate("Select Coaching Topic"));
                topicView.setText(AppUtils.translate("Without Topic"));
                topicButton.setText(AppUtils.translate("Select"));

                formLabel.setText(AppUtils.translate("Select Form"));
                formView.setText(AppUtils.translate("None Selected"));
                formButton.setText(AppUtils.translate("Select"));

                allowReviewLabel.setText(AppUtils.translate("Allow Review"));
                reviewHint.setText(AppUtils.translate("Users can review and rate the session"));
                // Each value is the review type number, parsed back in onItemSelected.
                reviewOptions = new ArrayList<DropdownItem>();
                for (ReviewType reviewType : ReviewType.values()){
                        reviewOptions.add(new DropdownItem(reviewType.getText(), String.valueOf(reviewType.getReviewType()), null));
                }
                // Default text for review type 1, matching the reviewType field; populateFields
                // replaces it when the session has a review type.
                reviewView.setText(ReviewType.findBy(1).getText());

                // Tapping the review text opens the rating sheet; switching the toggle only shows
                // or hides that text.
                reviewView.setOnClickListener(this::onReviewClick);
                reviewSwitch.setOnCheckedChangeListener(this::onReviewToggled);

                locationLabel.setText(AppUtils.translate("Location"));
                locationHint.setText(AppUtils.translate("Where the session will take place"));
                locationWarning.setText(AppUtils.translate("Fill location to continue"));
                locationView.setHint(AppUtils.translate("e.g. 19 Broadway Avenue, New York"));

                descriptionLabel.setText(AppUtils.translate("Description"));
                optionalLabel.setText(AppUtils.translate("(Optional)"));
                descriptionInput.setHint(AppUtils.translate("The description will be visible to learner."));
                // The touch listener lets the description box scroll inside the scrolling screen.
                descriptionInput.setOnTouchListener(this::onDescriptionTouch);

                doneButton.setVisibility(View.VISIBLE);
                doneButton.setText(AppUtils.translate("Done"));
                doneButton.setOnClickListener(this::onDoneClick);
        }

        // ── Event handlers ──

        private void onReviewClick(View view) {
                // The tag "bottomSheetRating" comes back as targetId in onItemSelected, which sets
                // reviewType.
                showDialogFragment(BottomSheetHelper.newInstance(reviewOptions, "bottomSheetRating"));
        }
        /**
         * Only the visibility of the review text changes here. saveSession reads the switch and
         * sends -1 while it is off, and reviewType is kept for when the switch is turned on again.
         */
        private void onReviewToggled(CompoundButton button, boolean checked) {
                if (checked) reviewView.setVisibility(View.VISIBLE);
                else reviewView.setVisibility(View.GONE);
        }
        private boolean onDescriptionTouch(View view, MotionEvent event) {
                // Stops the scrolling parent from taking over the gesture, so the multi-line input
                // can scroll its own text.
                descriptionInput.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
                        // Hands touch handling back to the parent once the finger lifts.
                        descriptionInput.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the EditText still handle the event, so focus and cursor
                // placement keep working.
                return false;
        }
        private void onDoneClick(View view) {
                // validateLocation must run first because it sets canSave; an empty location
                // blocks the dialog and shows the warning instead.
                validateLocation();
                if (canSave){
                        hideKeyboard();
                        confirmEdit();
                }
        }

        // ── Result launchers ──

        ActivityResultLauncher<Intent> topicLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTopicResult(result));
        /**
         * The launchers are registered as field initializers, which means registration happens
         * before the activity starts, as the Activity Result API requires. Results count only with
         * RESULT_OK and non-null extras; a cancelled pick leaves the current topic in place.
         */
        private void onTopicResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null){
                        // A result that lacks this extra yields null, and saveSession then sends
                        // the topic as -1.
                        selectedTopic = (Topic) result.getData().getExtras().getSerializable("selectedTopic");
                        if (selectedTopic != null && topicView != null){
                                topicView.setText(selectedTopic.getTitle());
                                topicView.setTextColor(ContextCompat.getColor(this, R.color.selected_text));
                        }
                        // Any earlier form is dropped because onFormClick lists forms by topic id;
                        // saveSession sends the null form as -1 until a new form is picked.
                        selectedForm = null;
                        if (formView != null) formView.setText(AppUtils.translate("None selected"));
                }
        }
        /**
         * Same pattern as the topic launcher, for the form picker.
         */
        ActivityResultLauncher<Intent> formLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFormResult(result));
        private void onFormResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null){
                        selectedForm = (Topic) result.getData().getExtras().getSerializable("selectedForm");
                        // A null form in the extras leaves formView showing its current text.
                        if (selectedForm != null){
                                formView.setText(selectedForm.getTitle());
                                formView.setTextColor(ContextCompat.getColor(this, R.color.selected_text));
                        }
                }
        }
        ActivityResultLauncher<Intent> placeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPlaceResult(result));
        private void onPlaceResult(ActivityResult result) {
                // Re-enabled first because onPlaceClick disabled the view to block a second
                // launch; this runs for cancelled results too.
                locationView.setEnabled(true);
                if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null){
                        Place place = Autocomplete.getPlaceFromIntent(result.getData());
                        // The address is taken even when the coordinates are missing.
                        locationAddress = place.getAddress();
                        try {
                                // Coordinates, locality and country change only when the place has
                                // coordinates; otherwise the earlier values stay and are sent
                                // alongside the new address.
                                if (place.getLatLng() != null){
                                        longitude = place.getLatLng().longitude;
                                        latitude = place.getLatLng().latitude;

                                        // Asks for at most one address. An IOException is logged
                                        // and leaves locality and country as they were, while the
                                        // new coordinates are already stored.
                                        List<Address> addresses = geocoder.getFromLocation(
                                                place.getLatLng().latitude,
                                                place.getLatLng().longitude,
                                                1);
                                        // An empty or null result list also leaves locality and
                                        // country unchanged.
                                        if (addresses != null && !addresses.isEmpty()) {
                                                locality = addresses.get(0).getLocality();
                                                country = addresses.get(0).getCountryName();
                                        }
                                }
                        } catch (IOException e) {
                                AppUtils.logException(e);
                        }

                        String locationString = "";
                        // When the address already contains the name, only the address is shown;
                        // otherwise the name is put in front, joined by " - ". If either one is
                        // null, the text stays empty.
                        if (place.getAddress() != null && place.getName() != null) {
                                if (place.getAddress().contains(place.getName())){
                                        locationString = place.getAddress();
                                } else {
                                        locationString = place.getName() + " - " + place.getAddress();
                                }
                        }
                        // Empty text here makes validateLocation block the next save.
                        locationView.setText(locationString);

                        // Clears the error border and warning that validateLocation may have
                        // shown.
                        locationView.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.icon_white_shadow_border_2));
                        locationView.setEnabled(true);
                        locationWarning.setVisibility(View.GONE);
                }
        }

        // ── ViewModel observers ──

        private void onCustomFieldsLoaded(CustomFieldsResult result) {
                // A null result hides the content layout and skips the custom fields entirely.
                if (result == null) { contentLayout.setVisibility(View.GONE); return; }
                // contentLayout is shown only while loading and hidden as soon as the result has
                // loaded.
                contentLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
                if (!result.isLoading()) {
                        bindCustomFields(result);
                }
        }

        private void onListingState(PagedResult result) {
                // A null update result shows a generic error and keeps the screen open, so the
                // coach can try again.
                if (result == null) {
                        AppUtils.showErrorMessage(Activity_CoachingEditSession.this);
                        return;
                }
                // This layout is shown only while the update is loading.
                contentLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
                if (!result.isLoading()) {
                        // Once loading ends the listing refresh is broadcast, RESULT_OK is set for
                        // the caller, and the screen closes.
                        notifyListingUpdated();
                        setResult(RESULT_OK);
                        finish();
                }
        }

        // ── Populate and configure views ──

        private void populateFields() {

                // Fills each field from sessionData. For a completed or expired session, duration,
                // date, time and location get a gray border, lose their click listener and are
                // disabled, and the topic and form buttons are hidden.
                coachName.setText(sessionData.getCoacheeName());
                // Picasso loads the coachee image asynchronously and shows the launcher icon if
                // loading fails.
                Picasso.get().load(sessionData.getCoacheeImage()).error(R.drawable.ic_launcher_no_border).into(coachImage);

                // Joins the zone id with its short daylight display name (the true argument), as
                // returned by DateUtils.getTimeZone.
                String tzName = DateUtils.getTimeZone().getID() + " " +
                        DateUtils.getTimeZone().getDisplayName(true, TimeZone.SHORT);
                timeZoneText = String.format(AppUtils.translate("All times will be set in your time zone: %s"), tzName);
                timeZoneNote.setText(timeZoneText);

                String start = sessionData.getStartDate();
                String end = sessionData.getEndDate();
                String duration = formatDuration(start, end);
                durationView.setText(duration);
                // Stored as a number so that updateTimes can add it to a new start time.
                durationMinutes = minutesBetween(start, end);
                if (sessionData.isCompleted() || sessionData.isExpired()) {
                        durationView.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_gray_shadow_border));
                        durationView.setOnClickListener(null);
                        durationView.setEnabled(false);
                } else {
                        durationView.setOnClickListener(this::onDurationClick);
                        durationView.setEnabled(true);
                }

                dateView.setText(DateUtils.formatDate(sessionData.getStartDate()));
                selectedTimestamp = DateUtils.toMillis(sessionData.getStartDate());
                // An untouched session is sent back with its original start and end strings.
                startTime = sessionData.getStartDate();
                endTime = sessionData.getEndDate();
                // Check Schedule stays usable even for completed or expired sessions, since it
                // only opens a read-only view and changes no field.
                checkScheduleView.setOnClickListener(this::onCheckScheduleClick);
                if (sessionData.isCompleted() || sessionData.isExpired()) {
                        dateView.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_gray_shadow_border));
                        dateView.setOnClickListener(null);
                        dateView.setEnabled(false);
                } else {
                        dateView.setOnClickListener(this::onDateClick);
                        dateView.setEnabled(true);
                }

                startTimeView.setText(DateUtils.formatTime(DateUtils.toMillis(sessionData.getStartDate())));
                if (sessionData.isCompleted() || sessionData.isExpired()) {
                        startTimeView.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_gray_shadow_border));
                        startTimeView.setOnClickListener(null);
                        startTimeView.setEnabled(false);
                } else {
                        startTimeView.setOnClickListener(this::onTimeClick);
                        startTimeView.setEnabled(true);
                }

                // With no topic title, the "Without Topic" text from bindLabels stays.
                if (AppUtils.emptyToNull(sessionData.getTopicTitle()) != null) {
                        topicView.setText(sessionData.getTopicTitle());
                }
                // Seeds selectedTopic with the session's title and id, so an unchanged topic is
                // sent back with its id.
                resetTopicSelection();
                if (sessionData.isCompleted() || sessionData.isExpired()) {
                        topicButton.setVisibility(View.GONE);
                        topicButton.setOnClickListener(null);
                } else {
                        topicButton.setVisibility(View.VISIBLE);
                        topicButton.setOnClickListener(this::onTopicClick);
                }

                if (AppUtils.emptyToNull(sessionData.getFormTitle()) != null) {
                        formView.setText(sessionData.getFormTitle());
                }
                // Same seeding for the form, so an unchanged form keeps its id.
                resetFormSelection();
                if (sessionData.isCompleted() || sessionData.isExpired()) {
                        formButton.setVisibility(View.GONE);
                        formButton.setOnClickListener(null);
                } else {
                        formButton.setVisibility(View.VISIBLE);
                        formButton.setOnClickListener(this::onFormClick);
                }

                // A review type above zero counts as enabled. For example, type 2 turns the switch
                // on and shows type 2's text, while 0 hides the text and leaves reviewType at its
                // default of 1.
                reviewSwitch.setChecked(sessionData.getReviewType() > 0);
                if (sessionData.getReviewType() > 0) {
                        reviewView.setVisibility(View.VISIBLE);
                        reviewType = ReviewType.findBy(sessionData.getReviewType()).getReviewType();
                        reviewView.setText(ReviewType.findBy(sessionData.getReviewType()).getText());
                } else {
                        reviewView.setVisibility(View.GONE);
                }

                locationView.setText(sessionData.getAddress());
                // Copies the stored coordinates, locality and country, so that saving without a
                // new pick keeps them.
                loadLocationFields();
                if (sessionData.isCompleted() || sessionData.isExpired()) {
                        locationView.setBackground(ContextCompat.getDrawable(this, R.drawable.icon_gray_shadow_border));
                        locationView.setOnClickListener(null);
                        locationView.setEnabled(false);
                } else {
                        locationView.setOnClickListener(this::onPlaceClick);
                        locationView.setEnabled(true);
                }

                if (AppUtils.emptyToNull(sessionData.getDescription()) != null) {
                        descriptionInput.setText(sessionData.getDescription());
                }
        }

        // ── Helpers ──

        private void saveSession(String recurrence) {
                // recurrence is the id chosen through confirmEdit's dialogs. A value of -1 means
                // no topic, no form or review switched off. The session's own recurrence value is
                // passed separately at the end.
                viewModel.updateSession(recurrence,
                        sessionData.getCoacheeId(),
                        selectedTopic == null ? -1 : selectedTopic.getId(),
                        selectedForm == null ? -1 : selectedForm.getId(),
                        descriptionInput.getText().toString(),
                        reviewSwitch.isChecked() ? reviewType : -1,
                        startTime, endTime, 0,
                        locationAddress, longitude, latitude, locality, country,
                        sessionData.getRecurrence(), customFields);
        }

        private void bindCustomFields(CustomFieldsResult result) {
                // Builds the custom-field list once the view model has loaded; an empty or missing
                // result hides the list.
                RecyclerView customList = (RecyclerView) findViewById(R.id.customFieldList);
                if (result == null || result.getCustomFields() == null || result.getCustomFields().isEmpty()) {
                        customList.setVisibility(View.GONE);
                        return;
                }
                // The adapter reports edits back through this activity's CardFieldListener
                // methods: onAnswerSaved, onAnswerRemoved and showDropdown.
                CoachingCardAdapter adapter = new CoachingCardAdapter(getSupportFragmentManager(), Activity_CoachingEditSession.this);
                adapter.setItems(result.getCustomFields());

                customList.setLayoutManager(new LinearLayoutManager(Activity_CoachingEditSession.this));
                customList.setAdapter(adapter);
                customList.setVisibility(View.VISIBLE);

                // Copies each existing answer's field id and title from the session's items; each
                // item must be a CoachingSessionItem, because of the cast.
                if (sessionData != null && sessionData.getCustomFields() != null && !sessionData.getCustomFields().isEmpty()){
                        ArrayList<CustomField> customFields = new ArrayList<CustomField>();
                        for (int i = 0; i < sessionData.getCustomFields().size(); i++) {
                                CustomField customField = new CustomField();
                                customField.setFieldId(((CoachingSessionItem) sessionData.getCustomFields().get(i)).getCustomField().getFieldId());
                                customField.setTitle(((CoachingSessionItem) sessionData.getCustomFields().get(i)).getCustomField().getTitle());
                                customFields.add(customField);
                                // The same object goes both to the adapter's values and to
                                // this.customFields, so an answer the coach never touches is still
                                // sent on save.
                                this.customFields.add(customField);
                        }
                        adapter.setValues(customFields);
                }
        }

        private void notifyListingUpdated() {
                // Local broadcast with the action "update-coaching-listing"; only receivers
                // registered in this process for that action get it.
                LocalBroadcastManager.getInstance(Activity_CoachingEditSession.this).sendBroadcast(new Intent("update-coaching-listing"));
        }

        /**
         * Keeps customFields in step with one answer. With a matching id, an empty title removes
         * the entry and any other title replaces it; with no match, a non-empty title is added.
         * For example, saving "Yes" for field 7 adds {7, "Yes"}, and a later empty title for field
         * 7 removes it.
         */
        private void updateCustomField(long id, String title) {
                CustomField cf = new CustomField();
                if (!customFields.isEmpty()) {
                        Iterator it = customFields.iterator();
                        while (it.hasNext()) {
                                CustomField existing = (CustomField) it.next();
                                if (existing.getFieldId() == id) {
                                        if (title.isEmpty()) {
                                                customFields.remove(existing);
                                        } else {
                                                existing.setTitle(title);
                                        }
                                        // Returning right after the remove means the loop never
                                        // advances the iterator over the changed list.
                                        return;
                                }
                        }
                }
                // An unmatched id with an empty title adds nothing.
                if (AppUtils.emptyToNull(title) != null) {
                        cf.setFieldId(id);
                        cf.setTitle(title);
                        customFields.add(cf);
                }
        }

        private void onTopicClick(View view) {
                Intent intent = new Intent(Activity_CoachingEditSession.this, Activity_CoachingSelectTopic.class);
                // The current topic goes to the picker, where it can be shown as selected.
                intent.putExtra("selectedTopic", selectedTopic);
                topicLauncher.launch(intent);
        }
        private void onFormClick(View view) {
                Intent intent = new Intent(Activity_CoachingEditSession.this, Activity_CoachingSelectForm.class);
                // The form picker is limited to the chosen topic, or gets -1 when the topic is
                // null.
                intent.putExtra("topicId", selectedTopic == null ? -1 : selectedTopic.getId());
                intent.putExtra("selectedForm", selectedForm);
                formLauncher.launch(intent);
        }
        /**
         * Fills the initial form object in place; this runs only from populateFields, before any
         * form result can replace selectedForm.
         */
        private void resetFormSelection() {
                selectedForm.setTitle(sessionData.getFormTitle());
                selectedForm.setId(sessionData.getFormId());
                selectedForm.setSelected(true);
        }
        private void resetTopicSelection() {
                selectedTopic.setTitle(sessionData.getTopicTitle());
                selectedTopic.setId(sessionData.getTopicId());
                selectedTopic.setSelected(true);
        }
        private void onPlaceClick(View view) {
                // Disabled until onPlaceResult re-enables it, so a double tap cannot open two
                // autocomplete screens. OVERLAY mode shows the search on top of this screen.
                locationView.setEnabled(false);
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields).build(Activity_CoachingEditSession.this);
                placeLauncher.launch(intent);
        }
        private void onDurationClick(View view) {
                // The tag "bottomSheetDuration" routes the choice to onItemSelected, which updates
                // the duration and the end time.
                showDialogFragment(BottomSheetHelper.newInstance(durationOptions, "bottomSheetDuration"));
        }
        private void onCheckScheduleClick(View view) {
                // Opened without a result launcher, so the check-schedule screen cannot change any
                // field here. It gets the current user as coach, the coachee and the chosen date.
                Intent intent = new Intent(Activity_CoachingEditSession.this, Activity_CoachingCheckSchedule.class);
                intent.putExtra("coachId", Application_Pelviria.getInstance().getCurrentUserId());
                intent.putExtra("coacheeId", sessionData.getCoacheeId());
                intent.putExtra("coacheeName", sessionData.getCoacheeName());
                intent.putExtra("selectedTimestamp", selectedTimestamp);
                startActivity(intent);
        }
        private void onDateClick(View v) {
                // Opens the picker on the date that dateView shows, parsed with the pattern "MMM
                // d, yyyy". The number 201 is echoed back to onDatePicked, which ignores any other
                // number.
                DateUtils.showDatePicker(DateUtils.parseDate(((TextView)v).getText().toString(), "MMM d, yyyy"), -1, -1, 201,
                        this, getSupportFragmentManager());
        }
        private void onTimeClick(View v) {
                // false selects 12-hour display, which matches the AM/PM text from updateTimeText;
                // onTimeSet receives the choice.
                new TimePickerDialog(Activity_CoachingEditSession.this, this,
                        hourOfDay, minuteOfHour, false).show();
        }

        /**
         * Writes a 12-hour label: hour 0 gives "12:05 AM", hour 9 gives "09:05 AM", hour 12 gives
         * "12:05 PM", and hour 13 gives 13 % 12 = 1, so "01:05 PM".
         */
        private void updateTimeText(int h, int m) {
                String time = "";
                if (h == 0) time = "12:" + padTwoDigits(m) + " AM";
                else if (h < 12) time = padTwoDigits(h) + ":" + padTwoDigits(m) + " AM";
                else if (h == 12) time = padTwoDigits(h) + ":" + padTwoDigits(m) + " PM";
                else time = padTwoDigits(h % 12) + ":" + padTwoDigits(m) + " PM";
                startTimeView.setText(time);
        }

        /**
         * Copies only values that are set. Empty strings leave the string fields null, and zero
         * coordinates count as unset, so those fields stay at their default 0.0.
         */
        private void loadLocationFields() {
                if (AppUtils.emptyToNull(sessionData.getAddress()) != null) {
                        locationAddress = sessionData.getAddress();
                }
                if (sessionData.getLongitude() != 0) {
                        longitude = sessionData.getLongitude();
                }
                if (sessionData.getLatitude() != 0) {
                        latitude = sessionData.getLatitude();
                }
                if (AppUtils.emptyToNull(sessionData.getLocality()) != null) {
                        locality = sessionData.getLocality();
                }
                if (AppUtils.emptyToNull(sessionData.getCountry()) != null) {
                        country = sessionData.getCountry();
                }
        }

        /**
         * Offers a scope only when the session has the matching id, in the order specific,
         * this-and-future, all; for example, a session with only an occurrence id offers just the
         * specific scope.
         */
        private ArrayList buildRecurrenceOptions() {
                ArrayList options = new ArrayList<RecurrenceOption>();
                if (AppUtils.emptyToNull(sessionData.getOccurrenceId()) != null) {
                        RecurrenceOption option = new RecurrenceOption();
                        option.setTag(SessionScope.SPECIFIC.getTag());
                        option.setText(SessionScope.SPECIFIC.getText());
                        options.add(option);
                }
                if (AppUtils.emptyToNull(sessionData.getFutureSessionsId()) != null) {
                        RecurrenceOption option = new RecurrenceOption();
                        option.setTag(SessionScope.THIS_AND_FUTURE.getTag());
                        option.setText(SessionScope.THIS_AND_FUTURE.getText());
                        options.add(option);
                }
                if (AppUtils.emptyToNull(sessionData.getAllSessionsId()) != null) {
                        RecurrenceOption allOption = new RecurrenceOption();
                        allOption.setTag(SessionScope.ALL.getTag());
                        allOption.setText(SessionScope.ALL.getText());
                        options.add(allOption);
                }
                return options;
        }

        private void showRecurrenceDialog() {
                // The dialog tag is matched in onRecurrenceConfirmed, and the specific scope is
                // preselected.
                new RecurrenceDialog.Builder()
                        .setDialogTag("recurring_edit_dialog")
                        .setTitle(AppUtils.translate("Edit recurring session?"))
                        .setPositiveText(AppUtils.translate("SAVE"))
                        .setSelectedTag(SessionScope.SPECIFIC.getTag())
                        .setOptions(buildRecurrenceOptions())
                        .build()
                        .show(getSupportFragmentManager(), "recurring_edit_dialog");
        }

        private void showSimpleEditDialog() {
                // The target id "simple_edit_dialog" is matched in onAlertClick before saving.
                new AlertDialogFragment.Builder()
                        .setTheme(R.style.AlertDialogTheme)
                        .setTargetId("simple_edit_dialog")
                        .setMessage(AppUtils.translate("Edit session?"))
                        .setCancelText(AppUtils.translate("CANCEL"))
                        .setOkText(AppUtils.translate("SAVE"))
                        .build()
                        .show(getSupportFragmentManager(), "simple_edit_dialog");
        }

        private void confirmEdit() {
                // A session id means a single, non-recurring edit; without one the coach first
                // picks which occurrences the change applies to.
                if (AppUtils.emptyToNull(sessionData.getSessionId()) != null) {
                        showSimpleEditDialog();
                } else {
                        showRecurrenceDialog();
                }
        }

        private void validateLocation() {
                // An empty location shows the error border and the warning; a later place pick
                // clears them.
                if (locationView.getText().toString().isEmpty()) {
                        locationView.setBackground(ContextCompat.getDrawable(Application_Pelviria.getInstance(), R.drawable.icon_white_shadow_border_error));
                        locationWarning.setVisibility(View.VISIBLE);
                }
                // Re-evaluated on every tap of Done, so a location picked after a failed attempt
                // allows saving.
                canSave = !locationView.getText().toString().isEmpty();
        }

        /**
         * Maps the chosen scope tag to the id that saveSession sends; a tag that matches none of
         * the three saves nothing and leaves the screen open.
         */
        private void onRecurrenceChosen(int scopeTag) {
                if (SessionScope.SPECIFIC.getTag() == scopeTag) {
                        saveSession(sessionData.getOccurrenceId());
                } else if (SessionScope.THIS_AND_FUTURE.getTag() == scopeTag) {
                        saveSession(sessionData.getFutureSessionsId());
                } else if (SessionScope.ALL.getTag() == scopeTag) {
                        saveSession(sessionData.getAllSessionsId());
                }
        }

        /**
         * Reads the gap as a time of day on a UTC calendar at the epoch, so no zone offset shifts
         * it. For example, a gap of 5,400,000 ms sits at 01:30 UTC, giving 1 * 60 + 30 = 90 and
         * the text "90 min".
         */
        private String formatDuration(String start, String end) {
                long startTs = DateUtils.toMillis(start);
                long endTs   = DateUtils.toMillis(end);
                long diffMs   = endTs - startTs;
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(diffMs);
                int minutes = cal.get(Calendar.HOUR) * 60 + cal.get(Calendar.MINUTE);
                return  minutes + " min";
        }

        /**
         * Same calculation as formatDuration without the suffix; for example, a 45-minute gap
         * reads 00:45 UTC and returns 45.
         */
        private int minutesBetween(String start, String end) {
                long startTs = DateUtils.toMillis(start);
                long endTs   = DateUtils.toMillis(end);
                long diffMs   = endTs - startTs;
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cal.setTimeInMillis(diffMs);
                return cal.get(Calendar.HOUR) * 60 + cal.get(Calendar.MINUTE);
        }

        /**
         * Rebuilds startTime and endTime from the chosen date and time plus durationMinutes. For
         * example, a date with 14:30 and 60 minutes gives 14:30 and 15:30.
         */
        private void updateTimes(int hour, int minute) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(selectedTimestamp));
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);

                long newStartTs = cal.getTimeInMillis();
                startTime = DateUtils.formatApiDate(newStartTs);
                // Calendar is lenient, so minute + durationMinutes rolls over: minute 30 + 60 = 90
                // becomes 15:30, and past midnight it moves to the next day.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                        hour, minute + durationMinutes);
                long newEndTs = cal.getTimeInMillis();
                endTime = DateUtils.formatApiDate(newEndTs);
        }

        public String padTwoDigits(int value) {
                // Adds a leading zero to single digits, e.g. 7 becomes "07" and 12 stays "12".
                return value <= 9 ? "0" + value : String.valueOf(value);
        }

        // ── Listener callbacks ──

        @Override
        public void onAnswerSaved(CustomField customField) {
                // Called by the adapter when a text answer is saved; an empty title removes the
                // stored answer.
                updateCustomField(customField.getFieldId(), customField.getTitle());
        }
        /**
         * Removes only the first entry with this field id; if none matches, the list is left as it
         * is.
         */
        @Override
        public void onAnswerRemoved(long fieldId) {
                for (int i = 0; i < customFields.size(); i++) {
                        if (((CustomField)customFields.get(i)).getFieldId() == fieldId) {
                                customFields.remove(i);
                                break;
                        }
                }
        }
        /**
         * Remembers the row and field id for onItemSelected. Each option's display text and value
         * are both its title, so the chosen value is written straight into the row.
         */
        @Override
        public void showDropdown(TextView view, ArrayList items, long fieldId) {
                customFieldView = view;
                customFieldId = fieldId;
                ArrayList dropdown  = new ArrayList<DropdownItem>();
                for (CustomField customField : (ArrayList<CustomField>) items){
                        dropdown.add(new DropdownItem(customField.getTitle(), customField.getTitle(), null));
                }
                showDialogFragment(BottomSheetHelper.newInstance(dropdown, "bottomSheetCustomField"));
        }
        /**
         * Acts only on a confirmed choice from "recurring_edit_dialog"; a cancel or a null option
         * does nothing.
         */
        @Override
        public void onRecurrenceConfirmed(String targetId, boolean isOk, RecurrenceOption selectedOption) {
                if (targetId.equalsIgnoreCase("recurring_edit_dialog") && isOk && selectedOption != null) {
                        onRecurrenceChosen(selectedOption.getTag());
                }
        }
        /**
         * Only SAVE on "simple_edit_dialog" saves, using the session's own id as the recurrence
         * argument.
         */
        @Override
        public void onAlertClick(String targetId, boolean isOk, Serializable obj) {
                if (targetId.equalsIgnoreCase("simple_edit_dialog") && isOk) {
                        saveSession(sessionData.getSessionId());
                }
        }
        /**
         * The picker's timestamp is treated as seconds and turned into milliseconds. updateTimes
         * then keeps the chosen hour and minute on the new date and rebuilds startTime and
         * endTime.
         */
        @Override
        public void onDatePicked(long timestamp, long number) {
                if ((int) number == 201) {
                        dateView.setText(DateUtils.formatDate(timestamp * 1000));
                        selectedTimestamp = timestamp * 1000;
                        updateTimes(hourOfDay, minuteOfHour);
                }
        }
        /**
         * Stores the choice first, so that later date or duration changes reuse it, then updates
         * the label and the API start and end.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                this.hourOfDay = hourOfDay;
                this.minuteOfHour = minute;
                updateTimeText(hourOfDay, minute);
                updateTimes(hourOfDay, minute);
        }
        /**
         * Sends each sheet's choice by its tag. Duration and rating values were built from
         * integers in bindLabels, so Integer.parseInt succeeds for them, and a new duration moves
         * the end time right away. For the custom-field sheet the value is the option's title.
         */
        @Override
        public void onItemSelected(String value, String targetId, Serializable obj) {
                switch (targetId) {
                        case "bottomSheetDuration":
                                durationMinutes = SessionDuration.findBy(Integer.parseInt(value)).getMinutes();
                                durationView.setText(SessionDuration.findBy(Integer.parseInt(value)).getText());
                                updateTimes(hourOfDay, minuteOfHour);
                                break;
                        case "bottomSheetRating":
                                reviewType = ReviewType.findBy(Integer.parseInt(value)).getReviewType();
                                reviewView.setText(ReviewType.findBy(Integer.parseInt(value)).getText());
                                break;
                        case "bottomSheetCustomField":
                                customFieldView.setText(value);
                                updateCustomField(customFieldId, value);
                                break;
                }
        }
}
