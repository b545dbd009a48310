/*
 * Robolectric tests that drive the new wall post screen against a local LmsServer: each test
 * scripts replies per path with answer(), acts on the views, then reads the server's recorded
 * requests back with last() and checks the decoded form fields. Before each test the server
 * starts, the static logged-out flag is cleared, and academy 7 with user 42 is written to prefs;
 * after each test the server stops. Async results are awaited either by polling LmsServer.await or
 * by idling the main looper. The cases cover a post with a mention and a link preview, a post with
 * an uploaded file, a scheduled post under a brand that goes to review, an empty post that is
 * refused, and the form that SavePostStatusTask sends.
 */
package core.pelviria.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import app.stream.SavePostStatusTask;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

@RunWith(RobolectricTestRunner.class)
public class NewWallPostTest {

    /**
     * Mentions, brands, posts and status saves all go to this one path, so tests tell them apart
     * by the type value in the URL or form.
     */
    static final String WALL = "/stream/wall.php";

    /**
     * JUnit builds a fresh instance for every test, so each test gets its own server and its own
     * record of requests.
     */
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The flag is static, so a value set by an earlier test in the same JVM would carry over;
        // resetting it makes every test start signed in.
        AppUtils.loggedOut = false;
        academy(7);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static void academy(int id) {
        // commit() writes synchronously, so the prefs hold these values before the screen opens;
        // the user id "42" is what the posted forms are later checked for as user=42.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":" + id + ",\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    /** The screen as a group's wall opens it. */
    private static Activity_NewWallPost open(int groupId, boolean approved) {
        // isMyWall false plus a groupId routes the post to a group wall, which is why forms carry
        // wall=group and theId=12. approved=true is the case in which the test expects a review
        // dialog instead of the screen finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_NewWallPost.class)
                .putExtra("groupId", groupId).putExtra("isMyWall", false).putExtra("groupPostsShouldBeApproved", approved);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked straight away.
        return Robolectric.buildActivity(Activity_NewWallPost.class, intent).setup().get();
    }

    /** Lets a delayed check run: the screen compares against the wall clock, the looper its own. */
    private static void wait(int millis) throws InterruptedException {
        // Both clocks have to move: sleeping alone leaves posted callbacks unrun, and idling alone
        // leaves the wall clock behind the screen's check. With 1100 ms, a delay of up to that on
        // either clock has passed.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The form the screen sent last to the wall, decoded. */
    private String sentPost() throws Exception {
        // getBody() returns an okio Buffer and readUtf8 drains it, so each recorded body can be
        // read only once this way.
        return URLDecoder.decode(lms.last(WALL).getBody().readUtf8(), "UTF-8");
    }

    @Test
    public void postWithMentionAndLinkPreviewIsPublished() throws Exception {
        // The WALL reply offers a single mention candidate with id 5, and the bookmark reply
        // supplies the preview fields that are later checked on screen and in the post.
        lms.answer(WALL, "{\"data\":[{\"id\":5,\"name\":\"Ann Lee\",\"photo\":\"\"}]}")
                .answer("/api/v1/bookmark/parse", "{\"title\":\"Harbor news\",\"description\":\"The new pier opens.\","
                        + "\"link\":\"https://news.example/pier\",\"images\":[],\"provider\":\"News\"}");
        Activity_NewWallPost screen = open(12, false);
        EditText message = screen.findViewById(R.id.message_edit_text);
        // Focus and a cursor at the end come first, so the "@An" appended next is typed where the
        // screen looks for a mention; from "Welcome @An" the query after the @ is "An".
        message.requestFocus();
        message.setText("Welcome ");
        message.setSelection(message.length());
        message.getText().append("@An");
        // The lookup runs after a delay, so nothing reaches the server until both clocks have
        // moved past it.
        wait(1100);
        LmsServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The mention lookup puts its type in the URL and sends JSON, not a form, carrying the
        // wall kind, the group id and the text after the @.
        assertTrue(lms.last(WALL).getRequestUrl().toString().endsWith("type=getMentions"));
        assertEquals("{\"wall\":\"group\",\"theId\":12,\"query\":\"An\"}", lms.last(WALL).getBody().readUtf8());
        RecyclerView mentions = popup.getContentView().findViewById(R.id.mentions_recycler);
        // The popup's list is never laid out by Robolectric, so it is measured and laid out by
        // hand; without this getChildAt(0) has no row to click.
        mentions.measure(0, 0);
        mentions.layout(0, 0, 600, 600);
        mentions.getChildAt(0).performClick();
        // trim() lets the check ignore whitespace after the inserted name.
        assertEquals("Welcome @Ann Lee", message.getText().toString().trim());

        ((EditText) screen.findViewById(R.id.url_edit_text)).setText("https://news.example/pier");
        // The link preview is also fetched after a delay, so the same wait is needed before the
        // title can appear.
        wait(1100);
        LmsServer.await(() -> "Harbor news".equals(((TextView) screen.findViewById(R.id.bookmark_title)).getText().toString()));
        // The typed URL goes to the parse endpoint as the url query parameter.
        assertEquals("https://news.example/pier", lms.last("/api/v1/bookmark/parse").getRequestUrl().queryParameter("url"));
        assertEquals("Harbor news", ((TextView) screen.findViewById(R.id.bookmark_title)).getText().toString());
        assertEquals("The new pier opens.", ((TextView) screen.findViewById(R.id.bookmark_description)).getText().toString());

        screen.findViewById(R.id.post_button).performClick();
        // The screen finishes only after the post request, so once it is finishing the last WALL
        // request is the post.
        LmsServer.await(screen::isFinishing);
        String post = sentPost();
        // "publishingDate=&" shows the field is sent empty and followed by another field, so this
        // post is not scheduled; the preview's title, link and provider travel in the same form as
        // the status.
        assertTrue(post, post.contains("type=status") && post.contains("wall=group") && post.contains("theId=12")
                && post.contains("user=42") && post.contains("status=Welcome @Ann Lee") && post.contains("publishingDate=&")
                && post.contains("title=Harbor news") && post.contains("link=https://news.example/pier") && post.contains("provider=News"));
        // The caller gets RESULT_OK together with a new_post flag in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("new_post", false));
    }

    @Test
    public void attachedFileIsUploadedRegisteredAndPosted() throws Exception {
        // The upload reply gives the server-side filename, path and original name; the post later
        // sends these three values back under files[0].
        lms.answer("/common/upload/savefiles.php", "{\"src\":[{\"filename\":\"f81.txt\",\"size\":\"35\",\"filepath\":\"wall/f81.txt\",\"original\":\"notes.txt\"}]}")
                .answer(WALL, "{}");
        // The property is set before DownloadManager.init(), and the exists() check after the
        // upload expects the picked file to land under this temp directory.
        File s3 = Files.createTempDirectory("s3").toFile();
        System.setProperty("s3.local.dir", s3.getPath());
        DownloadManager.init();
        // A real file on disk, so the file Uri handed back from the picker points at readable
        // content.
        File picked = new File(Files.createTempDirectory("picked").toFile(), "notes.txt");
        Files.write(picked.toPath(), "Pier opening: bring your badge.".getBytes());
        Activity_NewWallPost screen = open(12, false);

        screen.findViewById(R.id.attach_button).performClick();
        // Tapping attach starts a picker for a result; receiveResult then plays back the user
        // choosing the file.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        RecyclerView list = screen.findViewById(R.id.attachment_list);
        // The row's title shows the server's filename f81.txt rather than notes.txt, and the await
        // also waits for the post button to be enabled before going on.
        LmsServer.await(() -> list.getChildCount() == 1 && screen.findViewById(R.id.post_button).isEnabled()
                && "f81.txt".equals(((TextView) list.getChildAt(0).findViewById(R.id.upload_title)).getText().toString()));

        assertTrue(new File(s3, "files.example/notes.txt").exists());
        String upload = URLDecoder.decode(lms.last("/common/upload/savefiles.php").getBody().readUtf8(), "UTF-8");
        // The upload form names the group, the source of the file and the original name as the key
        // of the first file.
        assertTrue(upload, upload.contains("groupId=12") && upload.contains("source=groupWallFiles") && upload.contains("files[0][key]=notes.txt"));

        screen.findViewById(R.id.post_button).performClick();
        LmsServer.await(screen::isFinishing);
        String post = sentPost();
        // endsWith("status=") shows the status field is sent last and empty: a post with only a
        // file is accepted.
        assertTrue(post, post.contains("files[0][filename]=f81.txt") && post.contains("files[0][filepath]=wall/f81.txt")
                && post.contains("files[0][original]=notes.txt") && post.endsWith("status="));
    }

    @Test
    public void scheduledPostUnderABrandWaitsForReview() throws Exception {
        // academy() rewrites the prefs and the session cache after setUp has already written
        // academy 7.
        academy(387773583);
        // Two brands, with id 3 selected, so the brand text first reads "Harbor" until one is
        // picked from the sheet.
        lms.answer(WALL, "{\"brands\":{\"active\":1,\"selected\":3,\"data\":[{\"id\":3,\"title\":\"Harbor\"},{\"id\":4,\"title\":\"Bay\"}]}}");
        Activity_NewWallPost screen = open(12, true);
        TextView brand = screen.findViewById(R.id.brand_text);
        LmsServer.await(() -> "Harbor".equals(brand.getText().toString()));
        brand.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its fragment tag once the looper has run the transaction that
        // shows it; its child at index 1 is the one that sets "Bay".
        ViewGroup sheet = (ViewGroup) screen.getSupportFragmentManager().findFragmentByTag("BottomSheetHelper").getView();
        sheet.getChildAt(1).performClick();
        assertEquals("Bay", brand.getText().toString());

        // December 29 of next year is in the future on any day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        screen.findViewById(R.id.publish_date_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker lives in a DialogFragment tagged "datePicker"; its dialog is set and
        // confirmed directly.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(year, Calendar.DECEMBER, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.message_edit_text)).setText("Pier opening");
        screen.findViewById(R.id.post_button).performClick();
        // Because approved was true, the screen shows an alert fragment after posting instead of
        // finishing, as the assertFalse below confirms.
        LmsServer.await(() -> screen.getSupportFragmentManager().findFragmentByTag("PelviriaAlertDialogFragment") != null);

        String post = sentPost();
        // Bay's id 4 is sent as brandId, and the picked day goes out as "Dec 29, " plus the year.
        assertTrue(post, post.contains("brandId=4") && post.contains("publishingDate=Dec 29, " + year));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyPostIsNotSent() throws Exception {
        // Group id 0; in this setup the publish date row is checked to be hidden.
        Activity_NewWallPost screen = open(0, false);
        assertEquals(View.GONE, screen.findViewById(R.id.publish_date_layout).getVisibility());
        screen.findViewById(R.id.post_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no text, file or link, the click only shows an alert, and last(WALL) being null
        // shows no request was made.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        assertNull(lms.last(WALL));
    }

    @Test
    public void postStatusIsSaved() throws Exception {
        lms.answer(WALL, "{\"success\":true}");
        AtomicBoolean saved = new AtomicBoolean();
        // Arguments map to form fields as the final assertion checks: 7 to groupAcadId, "approved"
        // to status, 301 to streamId, 12 to theId, 42 to user and "group" to wall.
        new SavePostStatusTask(7, "approved", 301, 12, 42, "group", new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // onSuccess gets the parsed reply, so the flag becomes true only when the JSON has
                // success:true.
                saved.set(response.optBoolean("success"));
            }

            @Override
            public void onError(String response) {
            }
        }).execute();
        // The task runs asynchronously, so the test polls the flag before reading the sent form.
        LmsServer.await(saved::get);
        String form = sentPost();
        assertTrue(form, form.contains("type=savePostStatus") && form.contains("status=approved") && form.contains("streamId=301")
                && form.contains("groupAcadId=7") && form.contains("theId=12") && form.contains("user=42") && form.contains("wall=group"));
    }
}
