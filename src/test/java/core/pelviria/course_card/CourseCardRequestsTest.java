/*
 * Runs the course card's request tasks directly, without a screen, against a test server. It
 * checks both the fields each task sends and which listener callback receives the reply. One proxy
 * object stands in for the three listener interfaces and records every call into a map, which
 * await() waits on and drains. setUp writes prefs with user 42, a token and academy 7, whose id
 * shows up as acadId in the reply request. The last test also covers the broadcasts sent around
 * ending a step and the queue kept in the requests table of Database_Offline.
 */
package core.pelviria.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.course.EndStepTask;
import app.course.ReviewListener;
import app.course.SaveReviewTask;
import app.exams.viewmodel.Member;
import core.pelviria.utils.AppUtils;
import core.schoox.db.offline.Database_Offline;
import miraro.pelviria.LmsServer;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import shared.AnnouncementListener;
import shared.CourseCardListener;
import shared.UploadedFile;

@RunWith(RobolectricTestRunner.class)
public class CourseCardRequestsTest {

    /**
     * Academy 7 here is the source of acadId=7 in the review reply request.
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[{\"id\":7,\"name\":\"Harbor Academy\"}]}";

    private final LmsServer lms = new LmsServer();
    /** What the course card was told: callback name to its argument ("" for none, "null" for null). */
    private final Map<String, Object> told = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap takes no null keys or values, hence the "" marker for a call without
     * arguments and the string "null" for a null first argument. Only the first argument and the
     * latest call for each name are kept.
     */
    private final Object card = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{CourseCardListener.class, ReviewListener.class, AnnouncementListener.class},
            (proxy, method, args) -> {
                // The handler returns null, which is only valid for methods returning void, so
                // each callback the tasks call here must be void.
                told.put(method.getName(), args == null ? "" : args[0] == null ? "null" : args[0]);
                return null;
            });

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", ACADEMIES).apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /**
     * Waits for the callback and then removes its entry, so a later await on the same name needs a
     * new call, as with the two onReviewSaved waits and the two onRequestFinished waits.
     */
    private Object await(String callback) throws Exception {
        LmsServer.await(() -> told.containsKey(callback));
        return told.remove(callback);
    }

    private static HttpUrl query(RecordedRequest request) {
        return request.getRequestUrl();
    }

    /** The form fields that a POST sent. */
    private static HttpUrl form(RecordedRequest request) {
        // The body is cloned before reading, so the recorded request keeps its bytes for a later
        // call. Appending the body as a query to a dummy URL lets HttpUrl decode the urlencoded
        // form fields.
        return HttpUrl.get("https://form.example/?" + request.getBody().clone().readUtf8());
    }

    @Test
    public void enrollChecksAccessByIpAndAddressAndFetchesTexts() throws Exception {
        // With result 0 the enroll goes on to load the course card, whose body {"courseId":15} is
        // passed to onEnrollFinished.
        lms.answer("/course/ajax/actions.php?action=enroll", "{\"result\":0}")
                .answer("/mobile/course_card.php?action=get_course_card", "{\"courseId\":15}")
                .answer("/geocoding_mobile.php?action=get_ip", "{\"ip\":\"client-1\"}")
                .answer("/geocoding_mobile.php?action=check_ip_access", "{\"access\":true}")
                .answer("/geocoding_mobile.php?action=check_address_access", "{\"access\":false}")
                .answer("/terms.txt", "Be kind.");
        String cardUrl = AppUtils.baseUrl + "mobile/course_card.php?action=get_course_card&courseId=15";

        new CourseEnrollTask((CourseCardListener) card, "", 0, true, 15).execute(cardUrl);
        assertEquals("{\"courseId\":15}", await("onEnrollFinished"));
        // onEnrollStarted was called with no arguments, which the proxy records as "".
        assertEquals("", told.get("onEnrollStarted"));
        assertEquals("15", query(lms.last("/course/ajax/actions.php")).queryParameter("courseId"));

        new IpLookupTask((CourseCardListener) card).execute();
        // The ip from the lookup reply, client-1, feeds the access check that follows.
        String ip = ((JSONObject) await("onIpInfoLoaded")).getString("ip");
        new IpAccessCheckTask((CourseCardListener) card, 15).execute(ip);
        assertEquals("{\"access\":true}", await("onIpAccessChecked"));
        new AddressAccessCheckTask((CourseCardListener) card, 15).execute("40.71", "-74.01");
        assertEquals("{\"access\":false}", await("onAddressAccessChecked"));
        // Only paths starting with action=check are kept, which leaves out get_ip. In arrival
        // order, index 0 is the IP check and index 1 the address check.
        List<HttpUrl> checks = new ArrayList<>();
        for (RecordedRequest request : lms.received) {
            if (request.getPath().startsWith("/geocoding_mobile.php?action=check")) checks.add(query(request));
        }
        assertEquals("client-1", checks.get(0).queryParameter("ip"));
        assertEquals("15", checks.get(1).queryParameter("course_id"));
        assertEquals("40.71", checks.get(1).queryParameter("user_lat"));
        assertEquals("-74.01", checks.get(1).queryParameter("user_long"));

        // Both fetch tasks read terms.txt and hand its plain text on, each to its own callback.
        new TextFetchTask((CourseCardListener) card).execute(AppUtils.baseUrl + "terms.txt");
        assertEquals("Be kind.", await("onTextFetched"));
        new UrlFetchTask((CourseCardListener) card).execute(AppUtils.baseUrl + "terms.txt");
        assertEquals("Be kind.", await("onUrlFetched"));
        assertEquals("", told.get("onRequestStarted"));
    }

    @Test
    public void enrollmentAwaitingApprovalOrLackingItsCodeIsNotCompleted() throws Exception {
        String cardUrl = AppUtils.baseUrl + "mobile/course_card.php?action=get_course_card&courseId=15";
        // Result 1 yields "pending" in place of the course card.
        lms.answer("/course/ajax/actions.php?action=enroll", "{\"result\":1}");
        new CourseEnrollTask((CourseCardListener) card, "", 0, true, 15).execute(cardUrl);
        assertEquals("pending", await("onEnrollFinished"));

        // A course with seats needs a code: an empty one stops before the course is loaded.
        lms.answer("/course/ajax/actions.php?action=enroll", "{\"result\":0}");
        new CourseEnrollTask((CourseCardListener) card, "", 3, false, 15).execute(cardUrl);
        assertEquals("null", await("onEnrollFinished"));
        // No course card request reached the server in this test, from either enroll call.
        assertNull(lms.last("/mobile/course_card.php"));
    }

    @Test
    public void reviewsRepliesAndRatingsAreSavedAndDeleted() throws Exception {
        // The saves carry their action in the form body and the deletes carry it in the query,
        // which is how the assertions below read them, with form() and query().
        lms.answer("/mobile/course_card.php", "{\"status\":1}")
                .answer("/mobile/course_card.php?action=delete_review", "{\"status\":1}")
                .answer("/mobile/course_card.php?action=delete_reply", "{\"status\":1}")
                .answer("/course/panel/actions/actions.php?action=removeRating", "{\"status\":1}");

        // Course 15, review text and rating 4 come back as the courseId, review and rating form
        // fields.
        new SaveReviewTask((ReviewListener) card, 15, "Clear and short", 4).execute();
        assertEquals("{\"status\":1}", await("onReviewSaved"));
        HttpUrl review = form(lms.last("/mobile/course_card.php"));
        assertEquals("save_review", review.queryParameter("action"));
        assertEquals("15", review.queryParameter("courseId"));
        assertEquals("Clear and short", review.queryParameter("review"));
        assertEquals("4", review.queryParameter("rating"));

        // A rating alone leaves the empty review out.
        new SaveReviewTask((ReviewListener) card, 15, "", 5).execute();
        await("onReviewSaved");
        assertNull(form(lms.last("/mobile/course_card.php")).queryParameter("review"));

        new ReviewReplyTask((ReviewListener) card, 9, "Thank you", 15).execute();
        assertEquals("{\"status\":1}", await("onReplySaved"));
        HttpUrl reply = form(lms.last("/mobile/course_card.php"));
        assertEquals("save_reply", reply.queryParameter("action"));
        // acadId 7 comes from the academy in the prefs, not from the task's arguments.
        assertEquals("7", reply.queryParameter("acadId"));
        assertEquals("9", reply.queryParameter("reviewId"));
        assertEquals("Thank you", reply.queryParameter("reply"));

        // Both deletes report to onRequestFinished, and await removed the first entry, so the
        // second wait needs the reply delete's own call.
        new DeleteReviewTask((ReviewListener) card, 9, 15).execute();
        assertEquals("{\"status\":1}", await("onRequestFinished"));
        assertEquals("delete_review", query(lms.last("/mobile/course_card.php")).queryParameter("action"));
        new DeleteReplyTask((ReviewListener) card, 9, 15).execute();
        assertEquals("{\"status\":1}", await("onRequestFinished"));
        HttpUrl deleted = query(lms.last("/mobile/course_card.php"));
        assertEquals("delete_reply", deleted.queryParameter("action"));
        assertEquals("9", deleted.queryParameter("reviewId"));

        new RatingRemoveTask((ReviewListener) card, 15).execute();
        assertEquals("{\"status\":1}", await("onRatingRemoved"));
        // The rating removal names the course as cid=15.
        assertEquals("15", query(lms.last("/course/panel/actions/actions.php")).queryParameter("cid"));
    }

    @Test
    public void courseAnnouncementIsPostedWithItsSavedAttachment() throws Exception {
        lms.answer("/common/upload/savefiles.php", "{\"files\":[{\"id\":61}]}")
                .answer("/academies/panel/organize/actions.php?action=postAssign", "{\"status\":1}");
        // The courseAnnouncement argument comes back as source courseNotificationAttachment, and
        // the storage key, size and container are sent as files[0][...] fields.
        new AttachmentSaveTask(33, "notes.pdf", "uploads/notes.pdf", 2048, "application/pdf", "courseAnnouncement",
                (AnnouncementListener) card).execute();
        assertEquals("{\"files\":[{\"id\":61}]}", await("onAttachmentSaved"));
        HttpUrl sent = form(lms.last("/common/upload/savefiles.php"));
        assertEquals("33", sent.queryParameter("sourceId"));
        assertEquals("courseNotificationAttachment", sent.queryParameter("source"));
        assertEquals("26", sent.queryParameter("type"));
        assertEquals("uploads/notes.pdf", sent.queryParameter("files[0][key]"));
        assertEquals("2048", sent.queryParameter("files[0][size]"));
        assertEquals("files.example", sent.queryParameter("files[0][container]"));

        Member member = new Member();
        member.setId(42);
        // members[0] is the member's id, 42. For the file, filepath is the first UploadedFile
        // argument and original is the third, Notes.pdf, not the lower-case second.
        new AnnouncementPostTask(7, 33, "Read the new safety rules", List.of(member),
                List.of(new UploadedFile("uploads/notes.pdf", "notes.pdf", "Notes.pdf", "2048")),
                "courseAnnouncement", 0, false, (AnnouncementListener) card).execute();
        assertEquals("{\"status\":1}", await("onAnnouncementPosted"));
        HttpUrl post = form(lms.last("/academies/panel/organize/actions.php"));
        // page=individual travels in the query, while the other fields are in the form body.
        assertEquals("individual", query(lms.last("/academies/panel/organize/actions.php")).queryParameter("page"));
        assertEquals("33", post.queryParameter("id"));
        assertEquals("7", post.queryParameter("academyId"));
        assertEquals("courseAnnouncement", post.queryParameter("type"));
        assertEquals("Read the new safety rules", post.queryParameter("message"));
        assertEquals("42", post.queryParameter("members[0]"));
        assertEquals("uploads/notes.pdf", post.queryParameter("files[0][filepath]"));
        assertEquals("Notes.pdf", post.queryParameter("files[0][original]"));
        assertEquals("2048", post.queryParameter("files[0][size]"));
    }

    @Test
    public void endedStepUpdatesTheLectureOrIsQueuedWhenTheServerFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = new ArrayList<>();
        // Collects every start-sync, end-sync and update-lecture broadcast in arrival order.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("start-sync");
        filter.addAction("end-sync");
        filter.addAction("update-lecture");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        lms.answer("/mobile/course_card.php?action=end_step_attempt", "{\"progress\":50}");

        new EndStepTask(context, 15, 33).execute();
        // A successful end gives three broadcasts, and only the third is checked by action:
        // update-lecture with a progressObject extra.
        LmsServer.await(() -> broadcasts.size() == 3);
        assertEquals("update-lecture", broadcasts.get(2).getAction());
        assertTrue(broadcasts.get(2).hasExtra("progressObject"));
        HttpUrl sent = query(lms.last("/mobile/course_card.php"));
        assertEquals("15", sent.queryParameter("courseId"));
        assertEquals("33", sent.queryParameter("lectureId"));

        Database_Offline db = Database_Offline.getInstance(context);
        // Emptying the requests table first makes the counts below start from zero.
        db.getWritableDatabase().delete("requests", null, null);
        // With the server stopped, the request for lecture 34 fails and is stored as a queued row
        // instead.
        lms.stop();
        new EndStepTask(context, 15, 34).execute();
        LmsServer.await(() -> queued(db) == 1);
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT url, post FROM requests", null)) {
            cursor.moveToFirst();
            // The queued row keeps the full GET URL ending in courseId 15 and lectureId 34, with
            // post set to 0.
            assertTrue(cursor.getString(0).endsWith("action=end_step_attempt&courseId=15&lectureId=34"));
            assertEquals(0, cursor.getInt(1));
        }
        // The failed attempt added one broadcast, for four in all.
        assertEquals(4, broadcasts.size());

        // Without a network the failed end is queued too.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new EndStepTask(context, 15, 35).execute();
        // The count reaching 2 shows the lecture 35 failure added its own row next to lecture
        // 34's.
        LmsServer.await(() -> queued(db) == 2);
    }

    /**
     * Counts every row in the requests table, which the test uses to watch the queue grow by one
     * for each failed end.
     */
    private static int queued(Database_Offline db) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM requests", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
