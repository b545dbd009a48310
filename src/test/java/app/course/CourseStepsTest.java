/*
 * Checks the course steps view model against lectures kept for offline use. Before each test the
 * four offline tables are emptied and course 15 is saved. Four lectures are then saved with their
 * downloads, and one SCORM folder is given an unzipped file. One test loads the kept lectures,
 * reads one download's progress and shows that a course that isn't kept lists nothing. The other
 * checks that only the SCORM download whose folder is gone has its progress reset to 0.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import core.pelviria.utils.AppUtils;
import core.schoox.db.offline.Database_Offline;
import filters.CourseFilter;
import filters.LectureFilter;
import miraro.pelviria.LmsServer;
import offlinedata.Course;
import offlinedata.CourseOfflineRepository;
import offlinedata.Lecture;
import offlinedata.LectureDownload;

@RunWith(RobolectricTestRunner.class)
public class CourseStepsTest {

    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // User 42 matches the user id given to every saved lecture and download.
        AppUtils.getPrefs(app).edit().putString("userid", "42").apply();
        SQLiteDatabase db = Database_Offline.getInstance(app).getWritableDatabase();
        // Empties all four tables so that rows left by an earlier test neither add to the count
        // nor skew the progress values.
        for (String table : new String[]{"courses", "lectures", "downloads", "subtitles"}) {
            db.delete(table, null, null);
        }
        folder = app.getDir("offline-content", 0);
        // Kept for offline use: a video, a SCORM package whose unzipped folder was deleted, one
        // still unzipped, and one still downloading.
        CourseOfflineRepository repository = new CourseOfflineRepository(Database_Offline.getInstance(app).offlineDao());
        repository.saveCourse(new Course(15, null), true);
        // Lectures 33, 34 and 36 are saved fully downloaded (100); lecture 35 is saved at 40.
        keep(repository, 33, "video", 100);
        keep(repository, 34, "scorm", 100);
        keep(repository, 36, "SCORM", 100);
        keep(repository, 35, "scorm", 40);
        // Only lecture 36 gets a folder under its id, so its SCORM package counts as still
        // unzipped.
        File unzipped = new File(folder, "36/course/configuration.js");
        unzipped.getParentFile().mkdirs();
        unzipped.createNewFile();
    }

    private void keep(CourseOfflineRepository repository, long lectureId, String type, int progress) {
        // The download's file path is the lecture id plus ".zip" in the test folder, for example
        // folder/34.zip.
        LectureDownload download = new LectureDownload(lectureId, 42, "lectures/" + lectureId, "files.example",
                new File(folder, lectureId + ".zip").getPath());
        download.setProgress(progress);
        // The lecture and its download are saved as separate rows, and progress() later reads the
        // download row.
        repository.saveLecture(new Lecture(lectureId, 15, 42, type, false, download, new ArrayList<>()));
        repository.saveDownload(download);
    }

    private int progress(long lectureId) {
        // Reads the downloads table directly and expects a row to exist for the lecture.
        try (Cursor cursor = Database_Offline.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT progress FROM downloads WHERE lecture_id = ?", new String[]{String.valueOf(lectureId)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void keptLecturesAreListedAndTheirStatusRead() throws Exception {
        CourseStepsViewModel steps = new CourseStepsViewModel(app);
        // Empty observers keep both LiveData observed while the test reads their values.
        steps.items.observeForever(items -> { });
        steps.statusResult.observeForever(status -> { });
        steps.loadItems(new CourseFilter(), new LectureFilter(new JSONObject("{\"courseId\":15}")), 15);
        LmsServer.await(() -> steps.items.getValue() != null);
        // The map is keyed by lecture id as a Long, hence 33L below.
        Map items = steps.items.getValue();
        assertEquals(4, items.size());
        assertEquals("video", ((Lecture) items.get(33L)).getType());

        // Lecture 35 was saved at 40 percent, so its status should report 40.
        steps.fetchStatus(35);
        LmsServer.await(() -> steps.statusResult.getValue() != null);
        assertEquals(40, steps.statusResult.getValue().getProgress());

        // A course that is not kept lists no lecture.
        steps.loadItems(new CourseFilter(), new LectureFilter(new JSONObject("{\"courseId\":16}")), 16);
        // Course 16 has no saved lectures, so the wait ends only when the map is empty.
        LmsServer.await(() -> steps.items.getValue().isEmpty());
    }

    @Test
    public void scormPackageWhoseFolderIsGoneIsDownloadedAgain() throws Exception {
        CourseStepsViewModel steps = new CourseStepsViewModel(app);
        steps.scormResult.observeForever(course -> { });
        // Only lectures 34 and 36 are SCORM, and the check treats "scorm" and "SCORM" alike.
        steps.checkScorm(new CourseFilter(), new LectureFilter(new JSONObject("{\"courseId\":15}")), 15);
        LmsServer.await(() -> steps.scormResult.getValue() != null);
        assertNotNull(steps.scormResult.getValue());
        // The reset happens after scormResult is set, so the test waits for it.
        LmsServer.await(() -> progress(34) == 0);
        // Lecture 36's folder exists, and lecture 33 is a video, so both keep 100.
        assertEquals(100, progress(36));
        assertEquals(100, progress(33));
    }
}
