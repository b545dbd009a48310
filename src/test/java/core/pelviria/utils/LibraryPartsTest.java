/*
 * Tests several library parts against a local mock LMS server. A pending-file row's remove button
 * leads through a confirm dialog to a delete request. Activity_Save stays open on an error reply
 * and closes on the success reply. LoadMoreAdapter asks for more rows only near the end of a
 * scroll. Typing "@ab" in PelviriaMentionableEditText brings up a popup of suggestions from the
 * server. Server tests poll with LmsServer.await, and view tests idle the main looper so posted
 * work runs before the assertions.
 */
package core.pelviria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import core.pelviria.content_library.Activity_FilesInProcess;
import core.pelviria.content_library.save.Activity_Save;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        // Static state is reset before each test, so a logout or an earlier test's DownloadManager
        // does not carry over.
        AppUtils.loggedOut = false;
        DownloadManager.init();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    @Test
    public void confirmingTheAlertReachesItsHost() throws Exception {
        // The thumbnail URL points at the mock server, so a thumbnail fetch for the row goes there
        // and not to an outside host.
        lms.answer("/mobile/library.php?action=getPendingFilesAcademy", "{\"files\":[{\"id\":55,\"status\":4,\"filename\":\"plan.pdf\",\"thumbnail\":\""
                + lms.server.url("/thumb.png") + "\"}],\"categories\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_FilesInProcess.class).putExtra("acadId", 7);
        Activity_FilesInProcess files = Robolectric.buildActivity(Activity_FilesInProcess.class, intent).setup().get();
        RecyclerView list = files.findViewById(R.id.recycler_view);
        // The pending-file list loads asynchronously, so the test waits until row 0 is bound.
        LmsServer.await(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_button).performClick();
        // Lets the confirm dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LmsServer.await(() -> deleteRequest() != null);
        assertEquals("55", deleteRequest().getRequestUrl().queryParameter("id"));
    }

    @Test
    public void aPendingFileDeleteClosesTheSaveScreenOnlyOnTheServersOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Save.class).putExtra("isFile", true)
                .putExtra("pendingId", "55").putExtra("images", new ArrayList<>(List.of(""))).putExtra("categories", new ArrayList<>());
        Activity_Save save = Robolectric.buildActivity(Activity_Save.class, intent).setup().get();
        lms.answer("/mobile/library.php?action=deletePendingFile", "{\"error\":\"Error 1\"}");
        save.onAlertClick("delete_element", true, null);
        // The wait ends on either outcome, a close or a toast, so the error reply can be checked
        // without waiting out the timeout.
        LmsServer.await(() -> save.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertFalse(save.isFinishing());

        // The reply "1" is the one that closes the screen.
        lms.answer("/mobile/library.php?action=deletePendingFile", "1");
        save.onAlertClick("delete_element", true, null);
        LmsServer.await(save::isFinishing);
    }

    /**
     * Returns the first recorded request whose action query parameter is deletePendingFile, or
     * null if there is none yet.
     */
    private RecordedRequest deleteRequest() {
        for (RecordedRequest request : lms.received) {
            if ("deletePendingFile".equals(request.getRequestUrl().queryParameter("action"))) return request;
        }
        return null;
    }

    @Test
    public void listAsksForMoreOnlyAtItsEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) rows.add("Row " + i);
        AtomicInteger asked = new AtomicInteger();
        // The adapter and the test share the same rows list, so anything the adapter adds to it
        // can be seen below.
        list.setAdapter(new LoadMoreAdapter(list, rows, asked::incrementAndGet) {
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {};
            }

            public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText((String) rows.get(position));
            }
        });
        // The list is 500 px tall with 100 px rows, so rows 0–4 are visible and the 30 rows span
        // 3000 px.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        shadowOf(Looper.getMainLooper()).idle();

        list.scrollBy(0, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the first scroll of 1000 px, rows 10–14 are visible and nothing has been asked for
        // yet.
        assertEquals(0, asked.get());

        list.scrollBy(0, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the second scroll, rows 20–24 are visible. The callback has run once, and a null
        // entry has been appended as row 30.
        assertEquals(1, asked.get());
        assertEquals(31, rows.size());
        assertNull(rows.get(30));
    }

    @Test
    public void typingAMentionShowsTheServersSuggestions() throws Exception {
        lms.answer("/stream/wall.php", "{\"data\":[{\"id\":3,\"name\":\"Ann Lee\",\"photo\":\"\"}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelviriaMentionableEditText message = new PelviriaMentionableEditText(activity, null);
        activity.setContentView(message);
        // Binds the field to wall "group" with id 42. Both values come back in the mention
        // request.
        message.initialize(activity, "group", 42, message, false);
        message.getText().append("@ab");
        // The search waits a second after the last key, by the wall clock and by the looper.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LmsServer.await(() -> popup() != null && popup().isShowing());

        RecordedRequest request = lms.last("/stream/wall.php");
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        assertEquals("getMentions", request.getRequestUrl().queryParameter("type"));
        assertEquals("group", sent.getString("wall"));
        assertEquals(42, sent.getLong("theId"));
        // The query is the text after "@": "@ab" is sent as "ab".
        assertEquals("ab", sent.getString("query"));
        RecyclerView suggestions = popup().getContentView().findViewById(R.id.mentions_recycler);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        // The popup's list is measured and laid out by hand so that row 0 gets a view holder.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1000, 500);
        TextView name = suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mentionName);
        // The space in "Ann Lee" is shown as a line break.
        assertEquals("Ann\nLee", name.getText().toString());
    }

    /**
     * The latest popup window shown in the application, or null if none has been shown.
     */
    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
