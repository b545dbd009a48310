/*
 * Robolectric tests for the past-completions screen and the performance-level descriptions screen,
 * with a local LmsServer answering each request path with canned JSON. Before each test the server
 * is started, the user is marked logged in, the current academy (id 7) is written to preferences,
 * the session cache is cleared and storage write permission is granted. After each test the server
 * is stopped. The first test follows one completion from the server reply to its row, checks the
 * JSON body the screen sent, and taps the download button. The second expects an error toast when
 * no answer is set, and the third fills the level list from intent extras alone.
 */
package core.pelviria.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import jobtraining.PerformanceLevelsAdapter;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class PastCompletionsTest {

    /**
     * The academy id 7 here is the acadId that the request-body assertion below expects.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}";
    /**
     * A single completion where each value drives one row assertion: a nonzero trainer date, a
     * zero learner date, a null performance, an uploaded file of 2048 bytes and a revised file
     * with an empty url.
     */
    static final String COMPLETIONS = "{\"data\":{\"completions\":[{\"title\":\"Load the pallet\",\"trainerSignedDate\":1700000000000,"
            + "\"learnerSignedDate\":0,\"score\":\"80\",\"performance\":null,"
            + "\"uploadedFile\":{\"url\":\"https://files.example/ojt/pallet.jpg\",\"size\":\"2048\"},\"revisedFile\":{\"url\":\"\",\"size\":\"0\"}}]}}";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The flag is static, so it is set before each test rather than left at whatever value an
        // earlier test gave it.
        AppUtils.loggedOut = false;
        // commit() writes synchronously, so the academy is stored before the activity is built.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", ACADEMIES).commit();
        Application_Pelviria.getInstance().clearSessionCache();
        // Granted up front through the application shadow, so the download tap below runs without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the row has no such view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pastCompletionsAreListedAndTheirFilesDownloaded() throws Exception {
        // Registered before the activity is built, because setup() runs the screen's lifecycle and
        // the load can start during it.
        lms.answer("/ajax/ojt/actions.php?action=getUserPastHomeAssignments", COMPLETIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingPastCompletions.class)
                .putExtra("jtId", 5).putExtra("memberId", 8L).putExtra("jtType", 2);
        Activity_JobTrainingPastCompletions screen = Robolectric.buildActivity(Activity_JobTrainingPastCompletions.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.past_completions_list);
        // The reply comes back off the main thread, so the test polls until the single row is laid
        // out.
        LmsServer.await(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        assertEquals("Load the pallet", text(row, R.id.title));
        // The trainer date is nonzero and the learner date is 0, so the first is expected to read
        // as signed and the second as not signed.
        assertEquals("Signed off by Trainer", text(row, R.id.trainer_sign_status));
        assertEquals("Learner hasn't signed", text(row, R.id.learner_sign_status));
        assertEquals("80", text(row, R.id.score_value));
        // The null performance is expected to be shown as a dash.
        assertEquals("-", text(row, R.id.performance_value));
        assertEquals("pallet.jpg", text(row, R.id.uploaded_file_name));
        // 2048 bytes divided by 1024 gives the expected 2.0 KB.
        assertEquals("2.0 KB", text(row, R.id.uploaded_file_size));
        // The revised file has an empty url, so the row shows the no-file text and hides that
        // download button.
        assertEquals("No file uploaded", text(row, R.id.revised_file_name));
        assertEquals(View.GONE, row.findViewById(R.id.revised_file_download).getVisibility());
        assertEquals("Past Completions", screen.getTitle().toString());
        JSONObject sent = new JSONObject(lms.last("/ajax/ojt/actions.php").getBody().readUtf8());
        // Compares the parsed body's toString, so key order and number form must match exactly;
        // userId 8 appears as a number, not a string.
        assertEquals("{\"acadId\":7,\"jid\":5,\"userId\":8,\"jtType\":2}", sent.toString());

        row.findViewById(R.id.uploaded_file_download).performClick();
        assertEquals("Please check your downloads", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is checked through the shadow's count of enqueued requests; exactly one is
        // expected.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void failedLoadShowsTheError() throws Exception {
        // No answer is registered and no jtType extra is given; the test expects the load to end
        // in the generic error toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_JobTrainingPastCompletions.class)
                .putExtra("jtId", 5).putExtra("memberId", 8L);
        Robolectric.buildActivity(Activity_JobTrainingPastCompletions.class, intent).setup();
        // The failure arrives asynchronously, so the test waits for any toast before reading its
        // text.
        LmsServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelDescriptionsListTheLevels() {
        // The levels go into the intent as an ArrayList, which is passed through putExtra's
        // Serializable overload.
        ArrayList<PerformanceLevelsAdapter.Level> levels = new ArrayList<>();
        levels.add(new PerformanceLevelsAdapter.Level("Expert", "Teaches others"));
        levels.add(new PerformanceLevelsAdapter.Level("Novice", "Needs guidance"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_PerformanceLevelsDescriptions.class)
                .putExtra("performances", levels);
        Activity_PerformanceLevelsDescriptions screen = Robolectric.buildActivity(Activity_PerformanceLevelsDescriptions.class, intent).setup().get();

        RecyclerView list = screen.findViewById(R.id.performance_levels_list);
        // No network is involved, so both rows exist as soon as setup() returns.
        assertEquals(2, list.getChildCount());
        assertEquals("Novice", text(list.getChildAt(1), R.id.level_name));
        assertEquals("Needs guidance", text(list.getChildAt(1), R.id.level_description));
        // The title is read from the toolbar view itself, and the non-null support action bar
        // below shows that toolbar is in use.
        assertEquals("Ranking Level Info", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(screen.getSupportActionBar() != null);
    }
}
