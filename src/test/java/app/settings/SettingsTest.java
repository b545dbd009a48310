/*
 * Robolectric tests for the settings code. The date-format HttpHelper tasks are run against a
 * local LmsServer, and the tests check the method, path, query, header and body of each request.
 * They also check the application's lazy fetch of the user's date format, deletion of offline
 * files listed in the downloads table, and SettingsAdapter rows for each item kind. run() executes
 * a task and waits until its callback fills the one-slot result array. into() builds that
 * callback, which stores the JSON on success or "error " plus the message on failure, so either
 * outcome ends the wait.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.db.offline.Database_Offline;
import core.schoox.settings.SettingsHeaderItem;
import core.schoox.settings.SettingsIconItem;
import core.schoox.settings.SettingsImageItem;
import core.schoox.settings.SettingsItem;
import core.schoox.settings.SettingsSwitchItem;
import core.schoox.settings.SettingsTextItem;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final LmsServer lms = new LmsServer();
    /**
     * The application singleton, used as context and as the holder of the current date format.
     */
    private Application_Pelviria app;

    @Before
    public void setUp() throws Exception {
        lms.start();
        app = Application_Pelviria.getInstance();
        AppUtils.loggedOut = false;
        // Only the token is stored here; it is expected back as the "Bearer t1" Authorization
        // header.
        AppUtils.getPrefs(app).edit().putString("jwttoken", "t1").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Runs the task; returns what its callback got, the JSON or the error text. */
    private Object run(HttpHelper.JsonCallbackTask task, Object[] result) throws Exception {
        task.execute();
        // Success and error both leave a non-null value in the slot, so a failed request ends the
        // wait too and shows up as an "error ..." string.
        LmsServer.await(() -> result[0] != null);
        return result[0];
    }

    private HttpHelper.ResponseCallback into(Object[] result) {
        // A one-element array is used because the anonymous callback can only write to a field of
        // an object it captured.
        return new HttpHelper.ResponseCallback() {
            @Override public void onStart() { }
            @Override public void onFinish() { }
            @Override public void onSuccess(JSONObject json) { result[0] = json; }
            @Override public void onError(String text) { result[0] = "error " + text; }
        };
    }

    private DateFormat2 format(int id, String client) {
        DateFormat2 format = new DateFormat2();
        format.setFormatId(id);
        format.setFormatClient(client);
        // "hh:mm aa" matches the time part seen in the combined patterns of parsed formats, such
        // as "MM/dd/yyyy hh:mm aa".
        format.setTimeFormat("hh:mm aa");
        return format;
    }

    @Test
    public void dateFormatsAreListedWithTheCurrentOneMarked() throws Exception {
        // The stored format has id 2, and the parsed list is expected to mark the entry with id 2
        // as current.
        app.setDateFormat(format(2, "dd/MM/yyyy"));
        lms.answer("/api/v2/date-formats", "{\"_embedded\":{\"date-formats\":["
                + "{\"id\":1,\"formatClient\":\"MM/dd/yyyy\",\"name\":\"US\"},{\"id\":2,\"formatClient\":\"dd/MM/yyyy\",\"name\":\"Europe\"}]}}");
        Object[] result = new Object[1];
        // On success the slot holds the JSONObject, which parseList turns into DateFormat2
        // entries.
        List<DateFormat2> formats = DateFormat2.parseList((JSONObject) run(new DateFormatsTask(into(result)), result));

        RecordedRequest sent = lms.last("/api/v2/date-formats");
        assertEquals("GET", sent.getMethod());
        // The list request asks only for the format, name and formatClient fields.
        assertEquals("format,name,formatClient", sent.getRequestUrl().queryParameter("fields"));
        assertEquals("Bearer t1", sent.getHeader("Authorization"));
        assertEquals(2, formats.size());
        assertEquals("US", formats.get(0).getName());
        assertEquals("MM/dd/yyyy hh:mm aa", formats.get(0).getDateTimeFormat());
        assertFalse(formats.get(0).isCurrent());
        assertTrue(formats.get(1).isCurrent());
    }

    @Test
    public void settingTheDateFormatPostsTheUserAndFormat() throws Exception {
        lms.answer("/api/v2/user-settings/date-format", "{}");
        Object[] result = new Object[1];
        // The task is built with user 42 and date format id 3, which end up in the POST body.
        run(new SetDateFormatTask(42L, 3, into(result)), result);

        RecordedRequest sent = lms.last("/api/v2/user-settings/date-format");
        assertEquals("POST", sent.getMethod());
        // The body is read only once here, so it is not cloned.
        JSONObject body = new JSONObject(sent.getBody().readUtf8());
        assertEquals(42L, body.getLong("userId"));
        assertEquals(3, body.getInt("dateFormatId"));
        assertTrue(result[0] instanceof JSONObject);
    }

    @Test
    public void theCurrentUsersDateFormatIsFetchedWhenNoneIsStored() throws Exception {
        // Removing the stored code makes getDateFormat return null at first and then fetch the
        // user's format from /api/v2/auth/me in the background.
        AppUtils.getPrefs(app).edit().remove("date_format_code").apply();
        lms.answer("/api/v2/auth/me", "{\"id\":42,\"_embedded\":{\"dateFormat\":{\"id\":5,\"formatClient\":\"yyyy-MM-dd\",\"name\":\"ISO\"}}}");
        assertNull(app.getDateFormat());
        // Storing date_format_code marks the end of that fetch.
        LmsServer.await(() -> AppUtils.getPrefs(app).contains("date_format_code"));

        // The fetch asks the server to embed dateFormat in the user record.
        assertEquals("dateFormat", lms.last("/api/v2/auth/me").getRequestUrl().queryParameter("embed"));
        assertEquals(5, app.getDateFormat().getFormatId());
        assertEquals("yyyy-MM-dd hh:mm aa", app.getDateFormat().getDateTimeFormat());
    }

    @Test
    public void removingOfflineFilesDeletesEveryDownloadedFile() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, giving a directory private to the app.
        File dir = app.getDir("offline-content", 0);
        File video = new File(dir, "lecture7.mp4");
        File scorm = new File(dir, "8.zip");
        assertTrue(video.createNewFile() && scorm.createNewFile());
        for (File file : Arrays.asList(video, scorm)) {
            // Each file gets a downloads row for user 42 holding its name as the key and its full
            // path, which removeOfflineFiles uses to find the files.
            Database_Offline.getInstance(app).getWritableDatabase().execSQL(
                    "INSERT INTO downloads (user_id, file_key, file_path) VALUES (42, ?, ?)", new Object[]{file.getName(), file.getPath()});
        }
        OfflineViewModel model = new OfflineViewModel(app);
        model.removeOfflineFiles();
        // completed turning true marks the end of the removal.
        LmsServer.await(() -> Boolean.TRUE.equals(model.completed.getValue()));

        assertFalse(video.exists());
        assertFalse(scorm.exists());
    }

    @Test
    public void settingsRowsShowTheirItems() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SettingsAdapter adapter = new SettingsAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // One item of each of the five kinds, so each row type is created once.
        List<SettingsItem> items = Arrays.asList(new SettingsHeaderItem("Account"), new SettingsImageItem("Profile photo"),
                new SettingsTextItem("Version 1.0"), new SettingsSwitchItem("Auto logout", true), new SettingsIconItem("Date format"));
        adapter.setItems(items);
        // Waits for all five rows and for the last label to be bound, since binding happens after
        // setItems returns.
        LmsServer.await(() -> list.getChildCount() == 5 && "Date format".contentEquals(label(list, 4).getText()));

        assertEquals("Account", label(list, 0).getText().toString());
        assertEquals("Profile photo", label(list, 1).getText().toString());
        // The image row is expected to have a drawable set.
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.image)).getDrawable());
        assertEquals("Version 1.0", label(list, 2).getText().toString());
        assertEquals("Auto logout", label(list, 3).getText().toString());
        // The switch row reflects the true passed to SettingsSwitchItem.
        assertTrue(((SwitchCompat) list.getChildAt(3).findViewById(R.id.toggle)).isChecked());
        // Index 2 of the relative compound drawables is the end position, where the icon row is
        // expected to show an icon.
        assertNotNull(label(list, 4).getCompoundDrawablesRelative()[2]);
    }

    private static TextView label(RecyclerView list, int row) {
        // Each row layout is expected to have a view with id label.
        return list.getChildAt(row).findViewById(R.id.label);
    }
}
