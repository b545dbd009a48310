package core.schoox.offline.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import core.pelviria.utils.AppUtils;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Pelviria;
import filters.CourseFilter;
import miraro.pelviria.LmsServer;
import offlinedata.Course;
import offlinedata.CourseOfflineRepository;
import offlinedata.Lecture;
import offlinedata.LectureDownload;
import offlinedata.Subtitle;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class OfflineCourseCardTest {

    private final LmsServer lms = new LmsServer();
    private Application_Pelviria app;
    private File s3;
    private OfflineCourseCardViewModel model;
    private List<Course> cards;

    @Before
    public void setUp() throws Exception {
        lms.start();
        app = Application_Pelviria.getInstance();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(app).edit().putString("userid", "42").putString("jwttoken", "t1").commit();
        s3 = Files.createTempDirectory("s3").toFile();
        System.setProperty("s3.local.dir", s3.getPath());
        model = new OfflineCourseCardViewModel(app);
        model.courseCards.observeForever(list -> cards = (List<Course>) list);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private File s3Object(String bucket, String key) {
        File file = new File(s3, bucket + "/" + key);
        file.getParentFile().mkdirs();
        return file;
    }

    private static Lecture lecture(long id, String type, boolean locked, LectureDownload download, Subtitle... subtitles) {
        return new Lecture(id, 70, 42, type, locked, download, new ArrayList<>(Arrays.asList(subtitles)));
    }

    /** The lecture as the offline course cards show it. */
    private Lecture card(long lectureId) {
        cards = null;
        model.loadCards(new CourseFilter(), null, 0);
        try {
            LmsServer.await(() -> cards != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        for (Course course : cards)
            for (Lecture lecture : course.getLectures())
                if (lecture.getId() == lectureId) return lecture;
        return null;
    }

    private boolean shown(long lectureId, int progress) {
        Lecture lecture = card(lectureId);
        return lecture != null && lecture.getDownload().getProgress() == progress;
    }

    @Test
    public void downloadingACourseKeepsItsLectureSubtitlesAndScormPackage() throws Exception {
        Files.write(s3Object("files.example", "videos/71.mp4").toPath(), new byte[200 * 1024]);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(s3Object("scorm.example", "packages/72.zip")))) {
            zip.putNextEntry(new ZipEntry("course/index.html"));
            zip.write("<html>Lesson</html>".getBytes(StandardCharsets.UTF_8));
        }
        lms.answer("/subs/71-en.vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\nHello");
        lms.answer("/mobile/course_card.php?action=get_scorm_download_info", "{\"fileKey\":\"packages/72.zip\",\"registrationId\":\"r-1\",\"packageId\":\"p-1\"}");
        lms.answer("/mobile/course_card.php?action=get_player_zip", "PK\u0005\u0006" + "\u0000".repeat(18));
        lms.answer("/mobile/course_card.php?action=get_scorm_configuration", "{\"legacyData\":\"var RSCP_CFG = {};\"}");
        String host = HttpUrl.get(AppUtils.baseUrl).host() + ":" + HttpUrl.get(AppUtils.baseUrl).port();

        model.downloadCourse(new Course(70, Arrays.asList(
                lecture(71, "video", false, new LectureDownload(71, 42, "videos/71.mp4", "files.example", LectureDownload.buildFilePath(71, ".mp4")),
                        new Subtitle(7101, 71, host, "subs/71-en.vtt")),
                lecture(72, "scorm", false, new LectureDownload()),
                lecture(73, "video", true, new LectureDownload()))));
        // The cards are read off the main thread, and the package reads 100 for a moment when its zip
        // is in (the listener stores 100, the SCORM step then 40): it is done after its configuration.
        LmsServer.await(() -> lms.last("/mobile/course_card.php") != null
                && "get_scorm_configuration".equals(lms.last("/mobile/course_card.php").getRequestUrl().queryParameter("action"))
                && shown(71, 100) && shown(72, 100));

        HttpUrl configuration = lms.last("/mobile/course_card.php").getRequestUrl();
        assertEquals("get_scorm_configuration", configuration.queryParameter("action"));
        assertEquals("72", configuration.queryParameter("lectureId"));
        assertEquals("70", configuration.queryParameter("courseId"));
        File scorm = new File(app.getDir("offline-content", 0), "72/course");
        assertEquals("<html>Lesson</html>", new String(Files.readAllBytes(new File(scorm, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new String(Files.readAllBytes(new File(scorm, "configuration.js").toPath()), StandardCharsets.UTF_8).contains("RSCP_CFG"));
        assertEquals(200 * 1024, new File(card(71).getDownload().getFilePath()).length());
        File subtitle = new File(app.getDir("video-subtitles", 0), "7101.vtt");
        assertTrue(new String(Files.readAllBytes(subtitle.toPath()), StandardCharsets.UTF_8).contains("Hello"));
        assertNull(card(73));
    }

    @Test
    public void aDownloadAnotherUserFinishedIsReusedAndARefusedScormPackageFails() throws Exception {
        LectureDownload finished = new LectureDownload(81, 41, "videos/81.mp4", "files.example", LectureDownload.buildFilePath(81, ".mp4"));
        finished.setProgress(100);
        new CourseOfflineRepository(Database_Offline.getInstance(app).offlineDao()).saveDownload(finished);
        lms.answer("/mobile/course_card.php?action=get_scorm_download_info", "{\"error\":\"Package not found\",\"fileKey\":\"\"}");

        Course course = new Course(80, Arrays.asList(
                new Lecture(81, 80, 42, "video", false, new LectureDownload(81, 42, "videos/81.mp4", "files.example", finished.getFilePath()), new ArrayList<>()),
                new Lecture(82, 80, 42, "scorm", false, new LectureDownload(), new ArrayList<>())));
        model.downloadCourse(course);
        LmsServer.await(() -> shown(81, 100) && shown(82, -1));

        assertEquals("82", lms.last("/mobile/course_card.php").getRequestUrl().queryParameter("lectureId"));
    }
}
