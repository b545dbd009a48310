/*
 * Checks how PendingRequestsAdapter binds rows and routes clicks. One pending request and one
 * accepted request are laid out in a RecyclerView inside a bare Activity. The listener records
 * each callback as a word followed by the request's user name, or its file URL for viewing. A
 * pending row shows the accept, decline and comment actions and hides revoke, the comment text and
 * the no-file notice. An accepted row does the reverse, showing its prefixed comment and a notice
 * for its empty file URL. Clicks happen in a fixed order, so the recorded list checks both the
 * callback each button fires and their order.
 */
package core.pelviria.credits.accept_decline_pending_requests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import miraro.pelviria.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import requests.PendingCreditRequest;

@RunWith(RobolectricTestRunner.class)
public class PendingRequestsTest {

    @Test
    public void rowsOfferTheActionsOfTheirStateAndReportThem() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        ArrayList<String> done = new ArrayList<>();
        PendingRequestsAdapter adapter = new PendingRequestsAdapter();
        adapter.setListener(new PendingRequestsAdapter.PendingRequestListener() {
            public void onAccept(PendingCreditRequest r) { done.add("accept " + r.getUserName()); }
            public void onDecline(PendingCreditRequest r) { done.add("decline " + r.getUserName()); }
            public void onComment(PendingCreditRequest r) { done.add("comment " + r.getUserName()); }
            public void onRevoke(PendingCreditRequest r) { done.add("revoke " + r.getUserName()); }
            public void onViewFile(PendingCreditRequest r) { done.add("view " + r.getFileUrl()); }
        });
        // The first request has no accepted flag, a file URL and an empty comment; the second has
        // accepted true, an empty fileUrl and a comment, which gives the two row states asserted
        // below.
        adapter.setItems(new ArrayList<>(Arrays.asList(
                PendingCreditRequest.fromJson(new JSONObject("{\"userName\":\"Ann Lee\",\"title\":\"CPR\",\"fileUrl\":\"https://files.lms.example/cpr.pdf\",\"comment\":\"\"}")),
                PendingCreditRequest.fromJson(new JSONObject("{\"userName\":\"Bo Chan\",\"title\":\"Forklift\",\"fileUrl\":\"\",\"comment\":\"Well done\",\"accepted\":true}")))));
        list.setAdapter(adapter);
        // measure(0, 0) passes unspecified specs, and layout with a 5000 px height gives both rows
        // room, so findViewByPosition returns them; idling then runs work posted during binding.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        View pending = list.getLayoutManager().findViewByPosition(0);
        View accepted = list.getLayoutManager().findViewByPosition(1);

        assertEquals("Ann Lee", ((TextView) pending.findViewById(R.id.userNameText)).getText().toString());
        assertEquals("Accept", ((TextView) pending.findViewById(R.id.acceptText)).getText().toString());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.actionsLayout).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.revokeButton).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.commentContentText).getVisibility());
        // The pending row has a file URL, so its no-file notice stays hidden.
        assertEquals(View.GONE, pending.findViewById(R.id.noFileText).getVisibility());
        assertEquals(View.GONE, accepted.findViewById(R.id.actionsLayout).getVisibility());
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.revokeButton).getVisibility());
        // The accepted row's non-empty comment is shown with the "Comment: " prefix.
        assertEquals("Comment: Well done", ((TextView) accepted.findViewById(R.id.commentContentText)).getText().toString());
        assertEquals("No file to show", ((TextView) accepted.findViewById(R.id.noFileText)).getText().toString());
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.noFileText).getVisibility());

        pending.findViewById(R.id.acceptButton).performClick();
        pending.findViewById(R.id.declineButton).performClick();
        pending.findViewById(R.id.commentButton).performClick();
        // Viewing the file reports the request's file URL rather than the user name.
        pending.findViewById(R.id.viewFileButton).performClick();
        accepted.findViewById(R.id.revokeButton).performClick();
        // The list holds exactly five entries in click order, so an extra callback or one fired by
        // the wrong button fails here.
        assertEquals(Arrays.asList("accept Ann Lee", "decline Ann Lee", "comment Ann Lee", "view https://files.lms.example/cpr.pdf", "revoke Bo Chan"), done);
    }
}
