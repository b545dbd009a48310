/*
 * Tests an inbox folder shown inside the home activity, opened with `initialScreen` "inbox",
 * against the `LmsServer` mock. The folder requests pages from offset 0 and asks again at the next
 * offset, which here is empty. It then shows one row per message, with buttons that depend on the
 * read and deleted flags. Each row action sends its request with the message id. After it the
 * folder reloads from offset 0 and the unread count is requested again. A row click starts the
 * thread screen with extras taken from that message.
 */
package core.schoox.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class InboxFolderTest {

    /**
     * Every inbox call goes to this path with its `action` query parameter.
     */
    private static final String INBOX = "/mobile/inbox.php";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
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
     * Returns the recorded URLs for one action in the order received.
     */
    private List<HttpUrl> sent(String action) {
        List<HttpUrl> urls = new ArrayList<>();
        for (RecordedRequest request : lms.received) {
            if (action.equals(request.getRequestUrl().queryParameter("action"))) urls.add(request.getRequestUrl());
        }
        return urls;
    }

    /**
     * Counts the folder loads that started from the first page, which tells how often the folder
     * was reloaded.
     */
    private long firstPages() {
        return sent("get_inbox").stream().filter(url -> "0".equals(url.queryParameter("offset"))).count();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void folderPagesItsMessagesAndSendsTheirActions() throws Exception {
        // Message 11 is unread and not deleted. Message 12 is read, deleted and has `can_reply`
        // false, so the two rows show opposite buttons.
        lms.answer(INBOX + "?action=get_inbox", "{\"data\":["
                + "{\"id\":11,\"created_time\":1700000000,\"subject\":\"Shift swap\",\"body\":\"Can you swap Friday?\",\"sender_id\":55,\"sender_name\":\"Dana Reyes\",\"read\":0,\"read_time\":0,\"deleted\":0},"
                + "{\"id\":12,\"created_time\":1690000000,\"subject\":\"Rota\",\"body\":\"New rota\",\"sender_id\":56,\"sender_name\":\"Sam Ortiz\",\"read\":1,\"read_time\":1690000500,\"deleted\":1,\"can_reply\":false}]}");
        // The first page holds 2 messages, so the next page is asked for at offset 2. Its empty
        // answer ends the paging.
        lms.answer(INBOX + "?action=get_inbox&offset=2", "{\"data\":[]}");
        for (String action : List.of("mark_read", "mark_unread", "delete_message", "recover_message")) {
            lms.answer(INBOX + "?action=" + action, "{}");
        }
        lms.answer(INBOX + "?action=get_unread", "{\"unread\":1}");
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class, new Intent().putExtra("initialScreen", "inbox")).setup().get();
        RecyclerView list = home.findViewById(R.id.messages_list);
        // Waits for both rows and for the two page requests, offset 0 and then offset 2.
        LmsServer.await(() -> list.getChildCount() == 2 && sent("get_inbox").size() == 2);

        assertEquals("0", sent("get_inbox").get(0).queryParameter("offset"));
        assertEquals("7", sent("get_inbox").get(0).queryParameter("acadId"));
        // The first page request carries the academy id 7 from the stored JSON and the sort order
        // "Newest".
        assertEquals("Newest", sent("get_inbox").get(0).queryParameter("sort"));
        assertEquals("2", sent("get_inbox").get(1).queryParameter("offset"));
        View unread = list.getChildAt(0), read = list.getChildAt(1);
        assertEquals("Dana Reyes", text(unread, R.id.senderName));
        assertEquals("Subject: Shift swap", text(unread, R.id.subject));
        assertEquals("Mark as Read", text(unread, R.id.markButton));
        // An unread message shows the unread dot and "Mark as Read". A deleted one shows "Recover"
        // instead of "Remove".
        assertEquals(View.VISIBLE, unread.findViewById(R.id.unreadDot).getVisibility());
        assertEquals("Remove", text(unread, R.id.deleteButton));
        assertEquals("Mark as Unread", text(read, R.id.markButton));
        assertEquals("Recover", text(read, R.id.deleteButton));

        // The four clicks run mark and delete on the unread row, then mark and recover on the read
        // row, using the row views captured before any reload.
        unread.findViewById(R.id.markButton).performClick();
        unread.findViewById(R.id.deleteLayout).performClick();
        read.findViewById(R.id.markButton).performClick();
        read.findViewById(R.id.deleteLayout).performClick();
        // Each action loads the folder again from its start.
        LmsServer.await(() -> sent("get_unread").size() == 4 && firstPages() == 5);
        // The expected count of 5 is the first load plus one reload for each of the four actions.
        assertEquals("11", sent("mark_read").get(0).queryParameter("message_id"));
        assertEquals("11", sent("delete_message").get(0).queryParameter("message_id"));
        assertEquals("12", sent("mark_unread").get(0).queryParameter("message_id"));
        assertEquals("12", sent("recover_message").get(0).queryParameter("message_id"));

        // Clicking the read row starts the thread screen. Its extras carry id 12, read true, the
        // "get_inbox" action, the sender name and `canReply` false from the message JSON.
        list.getChildAt(1).performClick();
        Intent thread = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_SingleThread.class.getName(), thread.getComponent().getClassName());
        assertEquals(12, thread.getIntExtra("messageId", 0));
        assertTrue(thread.getBooleanExtra("read", false));
        assertEquals("get_inbox", thread.getStringExtra("action"));
        assertEquals("Sam Ortiz", thread.getStringExtra("senderName"));
        assertEquals(false, thread.getBooleanExtra("canReply", true));
    }
}
