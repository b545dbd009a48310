/*
 * Tests the single-conversation screen against the `LmsServer` mock, whose canned answers are
 * keyed by path and action and whose received requests are read back. `open` registers answers for
 * permissions, the message page, the older page, mark-read and the unread count. It starts the
 * screen for message 31 and waits until rows show and a fresh unread-count request has arrived.
 * `sent` filters recorded request URLs by their `action` parameter, so tests can check the query
 * values the screen sent. The tests cover loading and replying, opening an attachment across a
 * recreate, the rules that hide the reply box, and reporting by POST.
 */
package core.schoox.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /**
     * OLDEST, a time in seconds, is the created time of the oldest message in every test. It is
     * also the `created_time` cursor of the older-page request, which is answered with an empty
     * page.
     */
    static final String INBOX = "/mobile/inbox.php";
    static final long OLDEST = 1700000000L;
    /**
     * The `%s` takes the `new_message` permission as raw JSON text, "true" or "false". The reply
     * tests use it to switch chat off for the academy.
     */
    static final String PERMISSIONS = "{\"permissions\":{\"inbox\":true,\"sent\":true,\"archived\":true,\"trash\":true,\"out_of_office\":true,\"new_message\":%s}}";

    private final LmsServer lms = new LmsServer();
    private Activity_SingleThread thread;
    /**
     * The controller is kept so a test can recreate the same activity, as a rotation would.
     */
    private ActivityController<Activity_SingleThread> controller;

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The session is reset before each test: logged-in flag, user 42, token and academy 7, and
        // the application's session cache is cleared.
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /**
     * `extra` is pasted into the JSON as it stands, so it must be empty or start with a comma, as
     * in ",\"can_reply\":true".
     */
    static String message(int id, long time, long sender, String name, String body, String extra) {
        return "{\"id\":" + id + ",\"created_time\":" + time + ",\"subject\":\"Shift swap\",\"body\":\"" + body + "\",\"sender_id\":" + sender
                + ",\"sender_name\":\"" + name + "\"" + extra + "}";
    }

    /** The inbox requests with the action, oldest first. */
    List<HttpUrl> sent(String action) {
        // Requests are scanned in the order the server received them, so index 0 is the first
        // request with that action.
        List<HttpUrl> urls = new ArrayList<>();
        for (RecordedRequest request : lms.received) {
            if (action.equals(request.getRequestUrl().queryParameter("action"))) urls.add(request.getRequestUrl());
        }
        return urls;
    }

    /**
     * The answers must be registered before the activity is built, since loading starts during
     * `setup()`.
     */
    private void open(String newMessage, String messages) throws Exception {
        lms.answer(INBOX + "?action=get_inbox_permissions", String.format(PERMISSIONS, newMessage));
        lms.answer(INBOX + "?action=get_messages", "{\"data\":[" + messages + "]}");
        lms.answer(INBOX + "?action=get_messages&created_time=" + OLDEST, "{\"data\":[]}");
        lms.answer(INBOX + "?action=mark_read", "{}");
        lms.answer(INBOX + "?action=get_unread", "{\"unread\":2}");
        // The count of unread-count requests is taken before the start, so the wait below needs a
        // request made by this screen, not one left from an earlier open in the same test.
        int unread = sent("get_unread").size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_SingleThread.class)
                .putExtra("messageId", 31).putExtra("read", false).putExtra("action", "get_inbox");
        controller = Robolectric.buildActivity(Activity_SingleThread.class, intent).setup();
        thread = controller.get();
        // Waits for the list to have rows and for a new unread-count request.
        LmsServer.await(() -> list().getChildCount() > 0 && sent("get_unread").size() > unread);
    }

    private RecyclerView list() {
        return thread.findViewById(R.id.messages_list);
    }

    private String text(int id) {
        return ((TextView) thread.findViewById(id)).getText().toString();
    }

    private List<String> bodies() {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            bodies.add(((TextView) list().getChildAt(i).findViewById(R.id.messageBody)).getText().toString());
        }
        return bodies;
    }

    @Test
    public void threadShowsItsMessagesMarksItReadAndSendsAReply() throws Exception {
        // The server sends the messages newest first, message 2 and then message 1.
        open("true", message(2, OLDEST + 100, 42, "Me", "Sure, which day?", "") + ","
                + message(1, OLDEST, 55, "Dana Reyes", "Can you swap Friday?", ",\"can_reply\":true"));

        // They show oldest first, the reverse of the response order.
        assertEquals(List.of("Can you swap Friday?", "Sure, which day?"), bodies());
        assertEquals("Dana Reyes", thread.getSupportActionBar().getTitle().toString());
        assertEquals("Shift swap", text(R.id.subject_text));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.reply_container).getVisibility());
        HttpUrl markRead = sent("mark_read").get(0);
        // Mark-read carries the opened message id and the academy id 7 from the stored academy
        // JSON.
        assertEquals("31", markRead.queryParameter("message_id"));
        assertEquals("7", markRead.queryParameter("acadId"));
        // The unread answer of 2 leaves the application reporting unread notifications.
        assertTrue(Application_Pelviria.getInstance().hasUnreadNotifications());

        // The answers are replaced before sending: reply returns the new message 3, and the
        // message page now lists three messages.
        lms.answer(INBOX + "?action=reply", "{\"success\":true,\"data\":" + message(3, OLDEST + 200, 42, "Me", "Friday works", "") + "}");
        lms.answer(INBOX + "?action=get_messages", "{\"data\":[" + message(3, OLDEST + 200, 42, "Me", "Friday works", "") + ","
                + message(2, OLDEST + 100, 42, "Me", "Sure, which day?", "") + ","
                + message(1, OLDEST, 55, "Dana Reyes", "Can you swap Friday?", ",\"can_reply\":true") + "]}");
        ((EditText) thread.findViewById(R.id.reply_input)).setText("Friday works");
        thread.findViewById(R.id.send_button).performClick();
        // Waits until the reload has filled three rows.
        LmsServer.await(() -> list().getChildCount() == 3);

        HttpUrl reply = sent("reply").get(0);
        assertEquals("Friday works", reply.queryParameter("reply"));
        assertEquals("31", reply.queryParameter("message_id"));
        // The reload after the reply asks from just after it; the older page that may follow asks from OLDEST.
        List<HttpUrl> loads = sent("get_messages");
        // Requests for the older page use OLDEST as their cursor, so dropping them leaves the
        // reload. Message 3 was created at OLDEST + 200, so the reload asks from OLDEST + 201.
        loads.removeIf(url -> String.valueOf(OLDEST).equals(url.queryParameter("created_time")));
        assertEquals(String.valueOf(OLDEST + 201), loads.get(loads.size() - 1).queryParameter("created_time"));
        assertEquals("Friday works", bodies().get(2));
        // After a successful reply the new message is the last row and the input is emptied.
        assertEquals("", text(R.id.reply_input));
    }

    @Test
    public void anAttachmentOpensFromItsMessage() throws Exception {
        // Storage write permission is granted ahead, so opening a file raises no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("true", message(1, OLDEST, 55, "Dana Reyes", "The new rota", ",\"attachments\":[{\"name\":\"rota.pdf\",\"url\":\"https://files.lms.example/rota.pdf\"}]"));

        // Clicking the attachments area of the row shows a picker dialog with the message's
        // attachments.
        list().getChildAt(0).findViewById(R.id.attachmentsLayout).performClick();
        LmsServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The picker still lists the attachments after the screen is rotated.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        // `recreate()` destroys the activity and builds a new one. The wait needs a dialog other
        // than `before`, so the picker must be shown again by the new instance.
        thread = controller.recreate().get();
        LmsServer.await(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("rota.pdf", picker.getListView().getAdapter().getItem(0).toString());
        // Choosing the first item starts a VIEW intent with the file URL and the PDF MIME type,
        // recorded on the application shadow.
        shadowOf(picker.getListView()).performItemClick(0);

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://files.lms.example/rota.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void replyingFollowsTheAcademyAndTheThread() throws Exception {
        // With `new_message` false, the reply box is hidden and the info text blames the academy
        // setting, whatever `can_reply` says.
        open("false", message(1, OLDEST, 55, "Dana Reyes", "Hello", ",\"can_reply\":true"));
        assertEquals(View.GONE, thread.findViewById(R.id.reply_container).getVisibility());
        assertEquals("Academy Admin has disabled the chat feature", text(R.id.info_text));
        // Each finished screen gives way to a new `open` in the same test with different answers.
        thread.finish();

        // With chat allowed but `can_reply` false, the reply box is hidden with a different
        // message.
        open("true", message(1, OLDEST, 55, "Dana Reyes", "Hello", ",\"can_reply\":false"));
        assertEquals(View.GONE, thread.findViewById(R.id.reply_container).getVisibility());
        assertEquals("You can't reply to this conversation", text(R.id.info_text));
        thread.finish();

        // An empty reply is not sent.
        open("true", message(1, OLDEST, 55, "Dana Reyes", "Hello", ",\"can_reply\":true"));
        // The reply input is left empty, and afterwards no reply request must have been recorded.
        thread.findViewById(R.id.send_button).performClick();
        LmsServer.await(() -> true);
        assertTrue(sent("reply").isEmpty());
    }

    @Test
    public void reportSendsTheMessage() throws Exception {
        open("true", message(1, OLDEST, 55, "Dana Reyes", "Hello", ""));
        lms.answer("/mailbox/include/actions.php?action=report", "{\"success\":true}");
        // The first options menu item reports the message. The wait is on the confirmation toast.
        shadowOf(thread).clickMenuItem(0);
        LmsServer.await(() -> "The message has been reported".equals(ShadowToast.getTextOfLatestToast()));

        RecordedRequest report = lms.last("/mailbox/include/actions.php");
        assertEquals("POST", report.getMethod());
        // The report is a form POST to a separate endpoint, and its body holds only the message id
        // of the opened thread.
        assertEquals("messageid=31", report.getBody().readUtf8());
    }
}
