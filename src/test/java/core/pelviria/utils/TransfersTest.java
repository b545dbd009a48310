/*
 * Tests DownloadManager uploads, S3Downloader downloads and OfflineDownloader storage in one
 * temporary folder. The "s3.local.dir" property points S3 transfers at that folder, and the
 * bucket's objects appear under files.example. An upload callback records progress, completions,
 * cancels and state changes into lists, and the tests poll those lists with LmsServer.await. The
 * mock LMS server receives the convert notice an upload sends when it finishes. The offline test
 * sizes, clears and deletes files in the app's offline directories.
 */
package core.pelviria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import categories.AssignmentItem;
import core.pelviria.content_library.Activity_FilesInProcess;
import core.schoox.offline.course_card.CourseCardListener;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final LmsServer lms = new LmsServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are copy-on-write lists, so the callbacks can add entries while await polls them.
     */
    private final List<AssignmentItem> progress = new CopyOnWriteArrayList<>();
    private final List<AssignmentItem> completed = new CopyOnWriteArrayList<>();
    private final List<AssignmentItem> canceled = new CopyOnWriteArrayList<>();
    private final List<TransferState> states = new CopyOnWriteArrayList<>();
    private File bucket;

    /**
     * Each callback only records what it receives. The assertions read the recorded items and
     * states.
     */
    private final DownloadManager.UploadCallback callback = new DownloadManager.UploadCallback() {
        public void onTransferCanceled(AssignmentItem item) { canceled.add(item); }
        public void onTransferCompleted(AssignmentItem item) { completed.add(item); }
        public void onProgress(AssignmentItem item) { progress.add(item); }
        public void onStateChanged2(AssignmentItem item, TransferState state) { states.add(state); }
    };

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // The property must be set before DownloadManager.init(), which follows it. The bucket is
        // the files.example folder inside the temporary root.
        System.setProperty("s3.local.dir", dir.getRoot().getPath());
        bucket = new File(dir.getRoot(), "files.example");
        DownloadManager.init();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /**
     * Makes a zero-filled file of the given size by setting its length. For example, 200 gives
     * 204800 bytes. Multiplying by 1024L keeps the product a long.
     */
    private File file(String name, int kilobytes) throws IOException {
        File file = dir.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(kilobytes * 1024L);
        }
        return file;
    }

    @Test
    public void uploadReportsProgressAndAsksTheServerToConvert() throws Exception {
        File plan = file("plan.pdf", 200);
        AssignmentItem item = DownloadManager.getInstance().upload(plan, "android_plan.pdf", 0, true, true, callback);
        // Records the upload as pending for group 7. The server's convert notice carries this key,
        // source and id, and the record is gone once the upload is done.
        CompletionUtils.addPendingUpload(app, item.getId(), plan.getPath(), "application/pdf", "android_plan.pdf", 7, "group");
        LmsServer.await(() -> lms.last("/mobile/convertion.php") != null);

        HttpUrl url = lms.last("/mobile/convertion.php").getRequestUrl();
        assertEquals("notifyConvertion", url.queryParameter("action"));
        // The object key "android_plan.pdf" is sent, not the local file name.
        assertEquals("android_plan.pdf", url.queryParameter("keys[0]"));
        assertEquals("group", url.queryParameter("source"));
        assertEquals("7", url.queryParameter("sourceId"));
        assertTrue(progress.size() > 1);
        // By the time the convert notice is recorded, a completion has arrived with progress 100
        // and the object has the full length.
        assertEquals(100, completed.get(0).getProgress());
        assertEquals(plan.length(), new File(bucket, "android_plan.pdf").length());
        assertNull(CompletionUtils.findRecord(app, "android_plan.pdf"));

        // The notification is posted under the item's id. It shows the local name "plan.pdf" and
        // opens Activity_FilesInProcess with groupId 7, the id given to addPendingUpload.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(item.getId());
        assertEquals("plan.pdf", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Activity_FilesInProcess.class.getName(), opens.getComponent().getClassName());
        assertEquals(7, opens.getIntExtra("groupId", 0));
    }

    @Test
    public void uploadPausesResumesAndCancels() throws Exception {
        // Large enough that the pause comes while the copy runs.
        File video = file("talk.mp4", 128 * 1024);
        DownloadManager uploads = DownloadManager.getInstance();
        AssignmentItem item = uploads.upload(video, "android_talk.mp4", 0, false, false, callback);
        // pause returns true when the transfer is paused. The PAUSED state then arrives through
        // the callback.
        assertTrue(uploads.pause(item.getId()));
        LmsServer.await(() -> states.contains(TransferState.PAUSED));
        // The status codes pinned by this test are 5 after a pause, 1 after completion and 3 after
        // a cancel.
        assertEquals(5, item.getStatus());

        uploads.resume(item.getId());
        LmsServer.await(() -> completed.contains(item));
        assertEquals(1, item.getStatus());
        assertEquals(video.length(), new File(bucket, "android_talk.mp4").length());

        AssignmentItem other = uploads.upload(video, "android_other.mp4", 0, false, false, callback);
        // A cancelled upload leaves no object in the bucket, and mapTransferState also reports 3
        // for it.
        uploads.cancel2(other.getId());
        LmsServer.await(() -> canceled.contains(other));
        assertEquals(3, other.getStatus());
        assertFalse(new File(bucket, "android_other.mp4").exists());
        assertEquals(3, uploads.mapTransferState(other.getId()));
    }

    @Test
    public void downloadTellsTheCourseCardOfItsProgress() throws Exception {
        File lecture = new File(bucket, "courses/lecture.mp4");
        lecture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(lecture)) {
            // The 200 KiB object is put straight into the local bucket folder, so the download
            // reads it from there.
            out.write(new byte[200 * 1024]);
        }
        AppUtils.getPrefs(app).edit().putString("userid", "42").apply();
        List<String> events = new CopyOnWriteArrayList<>();
        CourseCardListener.ProgressListener listener = (key, userId) -> events.add(key + " " + userId);
        CourseCardListener.getInstance().addListener(listener);
        // The course card follows the key in the files bucket. The listener gets that key together
        // with the stored user id "42".
        CourseCardListener.getInstance().addDownload("courses/lecture.mp4", S3Downloader.getFilesBucket());
        try {
            File local = new File(dir.getRoot(), "lecture.mp4");
            int id = S3Downloader.getInstance().downloadFile("courses/lecture.mp4", local.getPath(), lecture.length(), false);
            // Waits for the full copy and for exactly one progress event.
            LmsServer.await(() -> local.length() == lecture.length() && events.size() == 1);

            assertTrue(S3Downloader.getInstance().hasTransfer(id));
            assertFalse(S3Downloader.getInstance().isPaused(id));
            for (String event : events) {
                assertEquals("courses/lecture.mp4 42", event);
            }
        } finally {
            // CourseCardListener is a singleton, so the listener is removed even when an assertion
            // fails, and later tests do not see it.
            CourseCardListener.getInstance().removeListener(listener);
        }
    }

    @Test
    public void offlineLecturesAreMeasuredClearedAndDeleted() throws Exception {
        File content = app.getDir("offline-content", Context.MODE_PRIVATE);
        File status = app.getDir("offline-status", Context.MODE_PRIVATE);
        for (String[] f : new String[][]{{content.getPath(), "ready-lecture5.mp4"}, {content.getPath(), "lecture6.mp4"}, {status.getPath(), "lecture5.status"}}) {
            try (FileOutputStream out = new FileOutputStream(new File(f[0], f[1]))) {
                // A name starting with "ready" gets 1000 bytes and the others get 500:
                // ready-lecture5.mp4 1000, lecture6.mp4 500, lecture5.status 500.
                out.write(new byte[f[1].startsWith("ready") ? 1000 : 500]);
            }
        }
        // Lecture 6 is still downloading: the mapping holds it.
        app.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE).edit().putInt("6", 0).putString("name6", "Safety").apply();
        OfflineDownloader offline = ((Application_Pelviria) app).getDataManager();
        // 1500 is 1000 + 500, the two files in offline-content. The status file is not counted.
        assertEquals(1500, OfflineDownloader.getOfflineContentSize(app));

        // Clears lecture 6, the one still mapped as downloading, which drops 500 bytes, and
        // empties the downloadUtils mapping.
        offline.clearUnfinished();
        assertEquals(1000, OfflineDownloader.getOfflineContentSize(app));
        assertTrue(app.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE).getAll().isEmpty());

        // Deleting lecture 5 removes its finished file, leaving 0 bytes, and also removes its
        // status file.
        offline.deleteLecture(5);
        assertEquals(0, OfflineDownloader.getOfflineContentSize(app));
        assertFalse(new File(status, "lecture5.status").exists());
    }
}
