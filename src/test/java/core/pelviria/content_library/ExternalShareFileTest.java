/*
 * Shares a file into the app through ACTION_SEND, picks the one academy offered, and checks
 * whether the file is copied into a local folder and reported to the test server. setUp prepares
 * everything the screen reads before it is built: the server, an upload folder set through the
 * s3.local.dir property, a pdf MIME mapping, and prefs holding user 42 and academy 7. Each test
 * makes its file with file(), hands it to share(), and then waits on the server or on a toast.
 */
package core.pelviria.content_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ExternalShareFileTest {

    /**
     * A fresh temporary folder for each test receives the copied uploads, so a file copied in one
     * test is not seen by the next.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // This is set before DownloadManager.init(), and the assertions look for the copied file
        // under this root joined with DownloadManager.getFilesHost().
        System.setProperty("s3.local.dir", dir.getRoot().getPath());
        DownloadManager.init();
        // Only pdf gets a MIME mapping here, so plan.pdf resolves to application/pdf while
        // setup.bin has no mapping added.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Academy 7 from this JSON is the one the list offers and the sourceId later seen in the
        // conversion request. commit writes synchronously, so the prefs are in place before the
        // screen starts.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("newAcademiesJson",
                "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"libraryEnabled\":true}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Shares the file into the app and picks the academy offered. */
    private Activity_ExternalShareFile share(File file) {
        // Both tests send this same generic type and 4096 zero bytes, so only the file name,
        // plan.pdf or setup.bin, tells their files apart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ExternalShareFile.class).setAction(Intent.ACTION_SEND)
                .setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Activity_ExternalShareFile screen = Robolectric.buildActivity(Activity_ExternalShareFile.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, the first child of the fragment container is the academy list,
        // and tapping position 0 picks Harbor Academy.
        ListView academies = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.fragmentContainer)).getChildAt(0);
        academies.performItemClick(academies.getChildAt(0), 0, 0);
        return screen;
    }

    private File file(String name) throws Exception {
        // Every test file holds 4096 zero bytes, the length checked on the copy.
        File file = dir.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    @Test
    public void aSharedFileIsUploadedAndAddedToTheAcademysLibrary() throws Exception {
        lms.answer("/mobile/convertion.php", "{\"status\":200}");
        Activity_ExternalShareFile screen = share(file("plan.pdf"));

        // The test waits for the conversion request before checking the copy, which must by then
        // be 4096 bytes at root/filesHost/plan.pdf.
        LmsServer.await(() -> lms.last("/mobile/convertion.php") != null);
        assertEquals(4096, new File(new File(dir.getRoot(), DownloadManager.getFilesHost()), "plan.pdf").length());
        HttpUrl convert = lms.last("/mobile/convertion.php").getRequestUrl();
        assertEquals("7", convert.queryParameter("sourceId"));
        // The screen's saved state, with the academy, is written to a parcel when it goes to the background.
        android.os.Bundle saved = new android.os.Bundle();
        screen.onSaveInstanceState(saved);
        // Bundle.writeToParcel throws for a value that cannot be parceled, so this line fails the
        // test if the saved academy cannot be written.
        saved.writeToParcel(android.os.Parcel.obtain(), 0);
        assertEquals(screen.getString(R.string.shareSuccessMessage), ((TextView) screen.findViewById(R.id.messageText)).getText().toString());
        // Moving the main looper clock on by 2000 ms lets a delayed finish run; the success
        // message was checked just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFileOfAnUnsupportedTypeIsNotUploaded() throws Exception {
        Activity_ExternalShareFile screen = share(file("setup.bin"));

        LmsServer.await(() -> "File type not supported".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(screen.isFinishing());
        // No copy was made and the server received no request at all.
        assertFalse(new File(new File(dir.getRoot(), DownloadManager.getFilesHost()), "setup.bin").exists());
        assertTrue(lms.received.isEmpty());
    }
}
