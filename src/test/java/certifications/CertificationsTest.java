/*
 * Robolectric tests of the certifications fragment, fed a page parsed from JSON rather than
 * fetched from a server. Each test parses a CertificationPage, adds a CertificationsFragment built
 * from a CertificationsState to a toolbar host, and idles the main looper so the list lays out.
 * The tests check the rows, the expired badge and the show-more link. They also check that tapping
 * a row enqueues the certificate's file with the system DownloadManager, whether or not the
 * storage permission is granted.
 */
package certifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import app.ToolbarHost;
import core.pelviria.profile.Activity_Certifications;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class CertificationsTest {

    @Before
    public void setUp() {
        // Only the academy and a cleared session cache are needed, since the data comes from parse
        // and no server runs.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @Test
    public void certificationsListDownloadAndShowMore() {
        // The first item sets expired and the second leaves it out, which hides its badge;
        // showMore supplies the link's title.
        CertificationPage page = CertificationPage.parse("{\"showMore\":{\"title\":\"See all 5\",\"url\":\"x\"},\"data\":["
                + "{\"name\":\"Food Handler\",\"image\":\"https://files.lms.example/c1.png\",\"by\":\"Ann Lee\",\"url\":\"https://files.lms.example/c1.pdf\",\"expired\":true},"
                + "{\"name\":\"First Aid\",\"image\":\"https://files.lms.example/c2.png\",\"by\":\"Bo Chan\",\"url\":\"https://files.lms.example/c2.pdf\"}]}");
        // The title set here becomes the header's text.
        page.setTitle("Certifications");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToolbarHost host = Robolectric.buildActivity(ToolbarHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer,
                CertificationsFragment.newInstance(new CertificationsFragment.CertificationsState(42, 7, page))).commitNow();
        // Runs the posted layout work so that the list's children exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Certifications", ((TextView) host.findViewById(R.id.headerTitleView)).getText().toString());
        RecyclerView list = host.findViewById(R.id.recyclerView);
        assertEquals("Food Handler", ((TextView) list.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        assertEquals("Bo Chan", ((TextView) list.getChildAt(1).findViewById(R.id.instructorNameView)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.expiredBadgeView).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.expiredBadgeView).getVisibility());

        list.getChildAt(1).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request is the one at getRequestCount() - 1, the one the tap just enqueued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        assertEquals("https://files.lms.example/c2.pdf", request.getUri().toString());
        // The download is titled with the certification's name.
        assertEquals("First Aid", request.getTitle().toString());

        assertEquals("See all 5", ((TextView) host.findViewById(R.id.showMoreTitleView)).getText().toString());
        host.findViewById(R.id.showMoreView).performClick();
        Intent more = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_Certifications.class.getName(), more.getComponent().getClassName());
        // Show more opens Activity_Certifications with a type extra of 0.
        assertEquals(0, more.getIntExtra("type", -1));
    }

    @Test
    public void downloadNeedsNoStoragePermissionFromAndroid11() {
        // Without a showMore object the show-more view stays hidden.
        CertificationPage page = CertificationPage.parse("{\"data\":[{\"name\":\"First Aid\",\"image\":\"https://files.lms.example/c2.png\","
                + "\"url\":\"https://files.lms.example/c2.pdf\"}]}");
        // With the permission denied, the tap must still download without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToolbarHost host = Robolectric.buildActivity(ToolbarHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer,
                CertificationsFragment.newInstance(new CertificationsFragment.CertificationsState(42, 7, page))).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, host.findViewById(R.id.showMoreView).getVisibility());
        ((RecyclerView) host.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertNull(shadowOf(host).getLastRequestedPermission());
        // The host is new, so exactly one request means the single tap enqueued exactly one
        // download.
        assertEquals(1, shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
