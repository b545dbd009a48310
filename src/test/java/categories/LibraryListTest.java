/*
 * Robolectric tests of the group library screen, each opening the activity for a group and
 * checking the requests it sends and how it renders the replies. setUp points the s3.local.dir
 * property at a temporary folder and initialises DownloadManager, then stores a user and an
 * academy and clears the session cache and search history. It also registers default replies for
 * the filters, two pages of elements and the upload status. openGroupLibrary launches group 5 and
 * waits for its two rows, after which tests exercise search, delete, file upload, adding a URL and
 * a restricted library.
 */
package categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import core.pelviria.content_library.Activity_GroupContent;
import core.pelviria.content_library.save.Activity_Save;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.SearchHistory;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class LibraryListTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so uploaded files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // Set before DownloadManager.init; the upload test expects the file under this folder,
        // below DownloadManager.getFilesHost().
        System.setProperty("s3.local.dir", dir.getRoot().getPath());
        DownloadManager.init();
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("newAcademiesJson",
                "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"libraryEnabled\":true}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        // Cleared so that the only search entry is the one a test adds itself.
        SearchHistory.clear();
        // The selected sort is title ascending, which the elements request later sends as sorting
        // {"title":1}.
        lms.answer("/library/ajax/v2/get_filters.php", "{\"filters\":[{\"key\":\"sort\",\"title\":\"Sort\",\"type\":\"sorting\"}],"
                + "\"selected\":{\"sortBy\":\"title\",\"sort\":\"asc\"}}");
        // Only the first element has isOwner, so only its row shows a delete button.
        lms.answer("/library/ajax/v2/get_elements.php", "{\"items\":[{\"id\":51,\"name\":\"Safe lifting\",\"fileTypeName\":\"PDF\",\"isOwner\":true},"
                + "{\"id\":52,\"name\":\"Forklift basics\",\"fileTypeName\":\"Video\"}]}");
        // After the first two items the list asks from start=2 and gets nothing back, which ends
        // the paging.
        lms.answer("/library/ajax/v2/get_elements.php?start=2", "{\"items\":[]}");
        // The status line shows the sum of completed and pending: 1 + 2 gives "Files in process
        // (3)".
        lms.answer("/mobile/library.php?action=getUploadStatus", "{\"completed\":1,\"pending\":2}");
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Opens the group library of group 5 and waits for its rows. */
    private Activity_GroupContent openGroupLibrary() throws Exception {
        // Group 5 reaches the server as group_id, groupId and sourceId in the tests below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GroupContent.class).putExtra("groupId", 5);
        Activity_GroupContent screen = Robolectric.buildActivity(Activity_GroupContent.class, intent).setup().get();
        // Waits until both rows are attached, since the helpers read children by index.
        LmsServer.await(() -> list(screen).getChildCount() == 2);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.elementsList);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theGroupLibraryListsItsElementsSortedAndSearchedWithTheUploadStatus() throws Exception {
        // Added before the screen opens, so the first load already searches for "lifting" and the
        // search bar shows it.
        SearchHistory.add("lifting");
        Activity_GroupContent screen = openGroupLibrary();

        assertEquals("Safe lifting", text(list(screen).getChildAt(0), R.id.elementName));
        assertEquals("Video", text(list(screen).getChildAt(1), R.id.elementType));
        assertEquals(View.VISIBLE, list(screen).getChildAt(0).findViewById(R.id.elementDelete).getVisibility());
        assertEquals(View.GONE, list(screen).getChildAt(1).findViewById(R.id.elementDelete).getVisibility());
        assertEquals("lifting", text(screen.findViewById(R.id.searchBar), R.id.searchQuery));
        HttpUrl filters = lms.last("/library/ajax/v2/get_filters.php").getRequestUrl();
        assertEquals("groups", filters.queryParameter("type"));
        HttpUrl elements = lms.last("/library/ajax/v2/get_elements.php").getRequestUrl();
        assertEquals("5", elements.queryParameter("group_id"));
        assertEquals("lifting", elements.queryParameter("q"));
        // The sorting parameter is built from the filters reply's selected sortBy and sort.
        assertEquals("{\"title\":1}", elements.queryParameter("sorting"));

        LmsServer.await(() -> screen.findViewById(R.id.uploadStatus).getVisibility() == View.VISIBLE);
        // text takes a View, so the decor view serves as the root for the lookup.
        assertEquals("Files in process (3)", text(screen.getWindow().getDecorView(), R.id.uploadStatus));
        assertEquals("5", lms.last("/mobile/library.php").getRequestUrl().queryParameter("groupId"));

        // Clearing the search hides its bar and asks for the filters without it.
        screen.findViewById(R.id.clearSearchButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.searchBar).getVisibility());
        // "".equals returns false for a missing parameter, so the wait keeps polling until a
        // filters request with an empty q arrives.
        LmsServer.await(() -> "".equals(lms.last("/library/ajax/v2/get_filters.php").getRequestUrl().queryParameter("q")));
    }

    @Test
    public void deletingAnOwnElementTellsTheServerAndShowsItsMessage() throws Exception {
        lms.answer("/library/ajax/v2/delete_elements.php", "{\"message\":\"Element deleted\"}");
        Activity_GroupContent screen = openGroupLibrary();

        list(screen).getChildAt(0).findViewById(R.id.elementDelete).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison never fails on null.
        LmsServer.await(() -> "Element deleted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        HttpUrl url = lms.last("/library/ajax/v2/delete_elements.php").getRequestUrl();
        // Only the owned element 51 is sent, with deleteCourseFiles=false.
        assertEquals("51", url.queryParameter("element_ids[]"));
        assertEquals("false", url.queryParameter("deleteCourseFiles"));
    }

    @Test
    public void anUploadedFileGoesToS3UnderItsNameAndIsAnnouncedForTheGroup() throws Exception {
        lms.answer("/mobile/convertion.php", "{\"status\":200}");
        File picked = dir.newFile("safety plan.pdf");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // 2048 zero bytes; the length check later shows the whole file was copied.
            out.write(new byte[2048]);
        }
        Activity_GroupContent screen = openGroupLibrary();

        // The toggle opens the action buttons before the upload button is pressed.
        screen.findViewById(R.id.fabToggle).performClick();
        screen.findViewById(R.id.fabUploadFile).performClick();
        // The screen asks a picker for content; the result hands back the temporary file's Uri.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The expected copy sits under the files host folder and keeps the picked name, space
        // included.
        File uploaded = new File(new File(dir.getRoot(), DownloadManager.getFilesHost()), "safety plan.pdf");
        // The file size is checked only once the conversion request has arrived.
        LmsServer.await(() -> lms.last("/mobile/convertion.php") != null);
        assertEquals(2048, uploaded.length());
        HttpUrl convert = lms.last("/mobile/convertion.php").getRequestUrl();
        // The conversion request names the group as its source, with the group id 5.
        assertEquals("group", convert.queryParameter("source"));
        assertEquals("5", convert.queryParameter("sourceId"));
    }

    @Test
    public void anAddedUrlIsFetchedAndOpensTheSaveScreenForTheGroup() throws Exception {
        lms.answer("/mobile/library.php?action=fetchUrl", "{\"info\":{\"fetch\":{\"url\":\"https://example.org/post\","
                + "\"title\":\"Safe lifting\",\"description\":\"Five rules\",\"images\":[]}}}");
        Activity_GroupContent screen = openGroupLibrary();

        screen.findViewById(R.id.fabToggle).performClick();
        screen.findViewById(R.id.fabAddLink).performClick();
        // Runs the posted work so that the dialog is showing before its fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a child of the fragment in fragment_container, so it is found through that
        // fragment's child manager.
        AlertDialog dialog = (AlertDialog) ((AddUrlDialog) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().findFragmentByTag(AddUrlDialog.TAG)).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("https://example.org/post");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // peek leaves the intent queued, so getNextStartedActivity below returns the same one.
        LmsServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        HttpUrl url = lms.last("/mobile/library.php").getRequestUrl();
        assertEquals("https://example.org/post", url.queryParameter("url"));
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Save.class.getName(), save.getComponent().getClassName());
        assertEquals("Safe lifting", save.getStringExtra("title"));
        // The save screen gets the fetched title and the group id 5 from the library it was opened
        // in.
        assertEquals(5, save.getIntExtra("groupId", 0));
    }

    @Test
    public void aRestrictedLibraryShowsTheServersMessageAndAFailedDeleteAnError() throws Exception {
        // A reply with an error field instead of a message ends in the generic error toast.
        lms.answer("/library/ajax/v2/delete_elements.php", "{\"error\":\"not allowed\"}");
        Activity_GroupContent screen = openGroupLibrary();
        list(screen).getChildAt(0).findViewById(R.id.elementDelete).performClick();
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // Registered after the first screen has loaded, so only the second screen, for group 6,
        // gets the restricted reply.
        lms.answer("/library/ajax/v2/get_elements.php", "{\"restrict\":{\"message\":\"The library is closed\",\"link\":\"\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GroupContent.class).putExtra("groupId", 6);
        Activity_GroupContent closed = Robolectric.buildActivity(Activity_GroupContent.class, intent).setup().get();
        LmsServer.await(() -> closed.findViewById(R.id.elementsMessage).getVisibility() == View.VISIBLE);
        assertEquals("The library is closed", text(closed.getWindow().getDecorView(), R.id.elementsMessage));
        // The restriction message replaces the list, which is hidden.
        assertEquals(View.GONE, list(closed).getVisibility());
    }
}
