/*
 * Robolectric tests for profile editing. They cover ProfileFieldAdapter rows for text, date,
 * date-time and disabled dropdown fields, how those rows behave when bound again, the languages
 * list screen with edit and remove, and the education and experience rows. Activity_AddLanguage
 * serves only as a host: show() replaces its content with a RecyclerView, and its fragment manager
 * holds the pickers. Fields are parsed from JSON and the same objects are passed to the adapter,
 * so a test reads its list afterwards to see what the adapter wrote back. Stored values use forms
 * like 2024-03-05 and 2024-03-05 09:30 AM, while rows show Mar 5, 2024.
 */
package core.pelviria.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.profile.Certification;
import app.profile.ProfileField;
import app.profile.ProfileStat;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditingTest {

    @Before
    public void setUp() {
        // The current academy is stored and the session cache cleared, so every test starts from
        // the same academy.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    /** A list in a plain screen of the app, showing the adapter's rows. */
    private RecyclerView show(Activity_AddLanguage host, RecyclerView.Adapter adapter) {
        // The list is built in code with a linear layout manager instead of coming from a layout
        // file.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Idling runs the layout pass, so the rows exist as children when the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** An adapter whose listener records the changed fields and the dropdown options shown. */
    private static ProfileFieldAdapter adapter(Activity_AddLanguage host, List<ProfileField> changed, List<Object> dropdowns) {
        // The dropdown callback records only the options list, and the change callback records the
        // field object itself.
        return new ProfileFieldAdapter(host.getSupportFragmentManager(), new ProfileFieldAdapter.FieldActionListener() {
            @Override
            public void showDropdownOptions(TextView dropdownText, List fields, List options, int selectedPosition) {
                dropdowns.add(options);
            }

            @Override
            public void onItemChanged(ProfileField field) {
                changed.add(field);
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ProfileField field(String json) throws Exception {
        return ProfileField.fromJson(new JSONObject(json));
    }

    @Test
    public void customFieldsTakeTextDatesAndTimes() throws Exception {
        List<ProfileField> changed = new ArrayList<>();
        List<Object> dropdowns = new ArrayList<>();
        Activity_AddLanguage host = Robolectric.buildActivity(Activity_AddLanguage.class).setup().get();
        ProfileFieldAdapter adapter = adapter(host, changed, dropdowns);
        // Four rows, one per field type; the dropdown has enabled false.
        List<ProfileField> fields = new ArrayList<>(List.of(
                field("{\"id\":1,\"type\":\"text\",\"title\":\"Nickname\",\"value\":\"Ann\"}"),
                field("{\"id\":2,\"type\":\"date\",\"title\":\"Start date\",\"value\":\"2024-03-05\"}"),
                field("{\"id\":3,\"type\":\"dateTime\",\"title\":\"Shift\",\"value\":\"2024-03-05 09:30 AM\"}"),
                field("{\"id\":4,\"type\":\"dropdown\",\"title\":\"Team\",\"value\":\"North\",\"options\":[\"North\",\"South\"],\"enabled\":false}")));
        // The adapter gets this very list, so later asserts on fields show what the adapter
        // changed in place.
        adapter.setItems(fields);
        RecyclerView list = show(host, adapter);

        // The stored 2024-03-05 is shown in month-name form.
        assertEquals("Mar 5, 2024", text(list.getChildAt(1), R.id.custom_field_date));
        assertEquals("Mar 5, 2024 09:30 AM", text(list.getChildAt(2), R.id.custom_field_date_time));
        // enabled false on the dropdown field shows the disabled marker.
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.custom_field_disabled).getVisibility());
        ((EditText) list.getChildAt(0).findViewById(R.id.custom_field_text)).setText("Annie");
        // setText fires the text watcher synchronously, so the new value is already on the first
        // recorded change.
        assertEquals("Annie", changed.get(0).getValue());

        list.getChildAt(1).findViewById(R.id.custom_field_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date row opens a DialogFragment tagged "datePicker"; the idle above commits it so
        // its dialog can be read.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from zero, so month 0 is January and the stored value becomes
        // 2025-01-15.
        date.updateDate(2025, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-01-15", fields.get(1).getValue());
        assertEquals("Jan 15, 2025", text(list.getChildAt(1), R.id.custom_field_date));

        list.getChildAt(2).findViewById(R.id.custom_field_date_time).performClick();
        // The date-time row shows a plain date dialog first, read here as the latest dialog.
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(2025, 1, 20);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the date opens a time dialog next; the idle lets it appear before it is read.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Month 1 is February, and 14:45 is stored in 12-hour form as 02:45 PM.
        assertEquals("2025-02-20 02:45 PM", fields.get(2).getValue());
        // The last change reported is the date-time field object itself.
        assertEquals(fields.get(2), changed.get(changed.size() - 1));

        list.getChildAt(3).findViewById(R.id.custom_field_dropdown).performClick();
        // The disabled dropdown still hands its options to the listener when tapped.
        assertEquals(List.of("North", "South"), dropdowns.get(0));
    }

    @Test
    public void reboundRowsKeepTheirOwnValuesAndDates() throws Exception {
        List<ProfileField> changed = new ArrayList<>();
        Activity_AddLanguage host = Robolectric.buildActivity(Activity_AddLanguage.class).setup().get();
        ProfileFieldAdapter adapter = adapter(host, changed, new ArrayList<>());
        List<ProfileField> fields = new ArrayList<>(List.of(
                field("{\"id\":1,\"type\":\"text\",\"title\":\"Nickname\",\"value\":\"Ann\"}"),
                field("{\"id\":2,\"type\":\"text\",\"title\":\"Team\",\"value\":\"Blue\"}"),
                field("{\"id\":3,\"type\":\"date\",\"title\":\"Start date\",\"value\":\"2024-03-05\"}"),
                field("{\"id\":4,\"type\":\"date\",\"title\":\"End date\",\"value\":\"2024-06-30\"}")));
        adapter.setItems(fields);
        RecyclerView list = show(host, adapter);

        // Rows bound again (recycled) after the user focused a row keep their values.
        list.getChildAt(0).findViewById(R.id.custom_field_text).requestFocus();
        // Rebinding every row while a text field has focus must not write one row's text into
        // another or report a change.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", fields.get(0).getValue());
        assertEquals("Blue", fields.get(1).getValue());
        assertTrue(changed.isEmpty());

        // A date picked while other rows were bound goes to the row that was tapped.
        list.getChildAt(2).findViewById(R.id.custom_field_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rows are bound again while the date picker is open, before a date is chosen.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        date.updateDate(2025, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked date goes to the tapped row (index 2), and the next date row keeps its own
        // value and its shown date.
        assertEquals("2025-01-15", fields.get(2).getValue());
        assertEquals("2024-06-30", fields.get(3).getValue());
        assertEquals("Jun 30, 2024", text(list.getChildAt(3), R.id.custom_field_date));
    }

    @Test
    public void languagesListEditAndRemove() throws Exception {
        // Three languages, with only Spanish marked as preferred.
        ArrayList<LanguageItem> languages = new ArrayList<>(List.of(
                LanguageItem.fromJson(new JSONObject("{\"name\":\"Spanish\",\"level\":\"Fluent\",\"preferred\":true}")),
                LanguageItem.fromJson(new JSONObject("{\"name\":\"French\",\"level\":\"Basic\"}")),
                LanguageItem.fromJson(new JSONObject("{\"name\":\"Greek\",\"level\":\"Native\"}"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_EditLanguages.class)
                .putExtra("languages", languages).putExtra("levels", new ArrayList<>(List.of("Basic", "Fluent", "Native")));
        Activity_EditLanguages screen = Robolectric.buildActivity(Activity_EditLanguages.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.languages_list);
        // Idling lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Spanish", text(list.getChildAt(0), R.id.language_name));
        // The preferred label is shown on the preferred language's row.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.preferred_language_label).getVisibility());
        assertEquals("French", text(list.getChildAt(1), R.id.language_name));
        assertEquals("Basic", text(list.getChildAt(1), R.id.language_level));

        list.getChildAt(1).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_AddLanguage.class.getName(), edit.getComponent().getClassName());
        // Tapping a row opens Activity_AddLanguage with mode 2 and that row's language.
        assertEquals(2, edit.getIntExtra("mode", 0));
        assertEquals("French", ((LanguageItem) edit.getSerializableExtra("selected_language")).getName());

        list.getChildAt(1).findViewById(R.id.remove_language_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing French takes the count from 3 to 2, and Greek moves up to position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Greek", text(list.getChildAt(1), R.id.language_name));

        // The preferred language stays, with the reason.
        list.getChildAt(0).findViewById(R.id.remove_language_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the preferred language is refused: the count stays at 2 and an alert is shown
        // under the tag "dialog".
        assertEquals(2, list.getAdapter().getItemCount());
        Dialog alert = ((AlertDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(alert.isShowing());
    }

    @Test
    public void educationAndExperienceRowsShowAndEdit() {
        List<String> edits = new ArrayList<>();
        ItemActionListener listener = new ItemActionListener() {
            @Override
            public void editEducation(int position) {
                edits.add("education " + position);
            }

            @Override
            public void editExperience(int position) {
                edits.add("experience " + position);
            }
        };
        ProfileStat school = new ProfileStat();
        school.setTitle("Harbor College");
        school.setSubtitle("Hospitality");
        // The total, 2019, is expected to appear as the row's detail text.
        school.setTotal(2019);
        Certification job = new Certification();
        job.setName("Shift lead");
        job.setIssuer("Harbor Hotels");
        // A start time in milliseconds, with expired false, so the detail line is expected to end
        // with " - Present".
        job.setIssuedAt(1709596800000L);
        job.setExpired(false);

        Activity_AddLanguage host = Robolectric.buildActivity(Activity_AddLanguage.class).setup().get();
        View education = show(host, new EducationAdapter(new ArrayList<>(List.of(school)), listener)).getChildAt(0);
        assertEquals("Harbor College", text(education, R.id.profile_item_title));
        assertEquals("Hospitality", text(education, R.id.profile_item_subtitle));
        assertEquals("2019", text(education, R.id.profile_item_detail));
        // Education rows hide the extra line.
        assertEquals(View.GONE, education.findViewById(R.id.profile_item_extra).getVisibility());
        education.findViewById(R.id.profile_item_edit_button).performClick();

        View experience = show(host, new ExperienceAdapter(new ArrayList<>(List.of(job)), listener)).getChildAt(0);
        assertEquals("Shift lead", text(experience, R.id.profile_item_title));
        assertEquals("Harbor Hotels", text(experience, R.id.profile_item_subtitle));
        assertTrue(text(experience, R.id.profile_item_detail).endsWith(" - Present"));
        experience.findViewById(R.id.profile_item_edit_button).performClick();
        // Each edit button reports its row's position, 0 here, to the matching listener method.
        assertEquals(List.of("education 0", "experience 0"), edits);
    }
}
