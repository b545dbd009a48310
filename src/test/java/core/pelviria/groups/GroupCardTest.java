/*
 * Robolectric tests that drive Activity_GroupCard against a local LmsServer, which serves canned
 * JSON for each groups.php action, while a LocalBroadcastManager receiver collects the
 * "updateGroup" and "deleteGroup" broadcasts the card sends. Each test starts from open(), which
 * registers the card answer, builds the activity and waits until the members tab lists the two
 * names answered in setUp. The helpers find dialogs by their fragment tag, tap list options or the
 * positive button, and look up the latest request sent for an action. An answer has to be
 * registered before the click that sends its request, which is why every lms.answer call comes
 * ahead of its performClick.
 */
package core.pelviria.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupCardTest {

    private static final String GROUPS = "/mobile/groups.php";
    /**
     * Group 5 seen by a non-member: it has no isMember field, but its settings already allow
     * posting and moderating, so the group options only depend on membership.
     */
    private static final String OUTSIDER = "{\"group\":{\"id\":5,\"name\":\"Safety Crew\",\"owner\":{\"id\":3,\"name\":\"Ann Lee\"},\"members\":2},"
            + "\"settings\":{\"canPost\":true,\"canModerate\":true}}";
    /**
     * Built by text replacement, so "members":2 becomes "members":3,"isMember":true and the two
     * fixtures differ only in member count and membership; if OUTSIDER stopped containing exactly
     * "members":2, MEMBER would silently equal OUTSIDER.
     */
    private static final String MEMBER = OUTSIDER.replace("\"members\":2", "\"members\":3,\"isMember\":true");

    private final LmsServer lms = new LmsServer();
    /**
     * Filled by the receiver in arrival order; tests read either index 0 or the last entry.
     */
    private final ArrayList<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        lms.start();
        // The flag is static, so it is reset here to keep one test's logout from leaking into the
        // next.
        AppUtils.loggedOut = false;
        IntentFilter filter = new IntentFilter("updateGroup");
        filter.addAction("deleteGroup");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        // Two members for the first request, and an empty list for page 1, so any further page
        // request adds no names.
        lms.answer(GROUPS + "?action=get_members", "{\"members\":[{\"id\":3,\"name\":\"Ann Lee\"},{\"id\":4,\"name\":\"Bo Chen\"}]}");
        lms.answer(GROUPS + "?action=get_members&page=1", "{\"members\":[]}");
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered so this instance's list stops collecting once the test is over.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        lms.stop();
    }

    /** The card as a group list or link opens it: the group it has, and the academy; it loads the card and the members. */
    private Activity_GroupCard open(String group) throws Exception {
        // Registered before the activity is built so the card request made during setup finds its
        // answer.
        lms.answer(GROUPS + "?action=get_group_card", group);
        // The extra is the same JSON parsed through GroupModel.fromJson, with academy 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_GroupCard.class)
                .putExtra("group", GroupModel.fromJson(new JSONObject(group))).putExtra("acadId", 7);
        Activity_GroupCard card = Robolectric.buildActivity(Activity_GroupCard.class, intent).setup().get();
        // Returns only once the two names from setUp are shown, so every test starts from a loaded
        // card.
        LmsServer.await(() -> members(card).size() == 2);
        return card;
    }

    /**
     * Reads every item of each MembersFragment's root ListView; until such a fragment has a view
     * the result is empty, which is what the awaits poll on.
     */
    private static ArrayList<String> members(Activity_GroupCard card) {
        ArrayList<String> names = new ArrayList<>();
        for (Fragment fragment : card.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MembersFragment && fragment.getView() != null) {
                ListView list = (ListView) fragment.getView();
                for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
            }
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(Activity_GroupCard card, String tag) throws Exception {
        // Waits for the dialog fragment to be added, since it is shown asynchronously after the
        // click.
        LmsServer.await(() -> card.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) card.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps the option of the list dialog with the tag. */
    private static void choose(Activity_GroupCard card, String tag, String option) throws Exception {
        ListView list = dialog(card, tag).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every item whose text matches, passing the index as both position and id; if
            // nothing matches, no click happens and the test only fails later.
            if (list.getAdapter().getItem(i).toString().equals(option)) list.performItemClick(null, i, i);
        }
    }

    private static void confirm(Activity_GroupCard card, String tag) throws Exception {
        dialog(card, tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The last request with the action, or null. */
    private HttpUrl sent(String action) {
        // Scans from the newest request backwards, so the latest URL for the action wins; null
        // when none was sent.
        for (int i = lms.received.size() - 1; i >= 0; i--) {
            HttpUrl url = lms.received.get(i).getRequestUrl();
            if (action.equals(url.queryParameter("action"))) return url;
        }
        return null;
    }

    @Test
    public void cardShowsTheGroupAndItsMembersAndJoins() throws Exception {
        Activity_GroupCard card = open(OUTSIDER);
        assertEquals("Safety Crew", text(card, R.id.groupName));
        assertEquals("Owner: Ann Lee", text(card, R.id.groupOwner));
        TabLayout tabs = card.findViewById(R.id.tabLayout);
        // The second tab, index 1, is the members tab.
        assertEquals("Members", tabs.getTabAt(1).getText().toString());
        assertEquals("[Ann Lee, Bo Chen]", members(card).toString());
        assertEquals("5", sent("get_members").queryParameter("groupId"));
        // findFirst on the received order picks the earliest get_members request, which must ask
        // for page 0.
        assertEquals("0", lms.received.stream().map(r -> r.getRequestUrl()).filter(url -> "get_members".equals(url.queryParameter("action")))
                .findFirst().get().queryParameter("page"));
        // A non-member sees the join area and no options button.
        assertEquals(View.VISIBLE, card.findViewById(R.id.joinLayout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.groupOptions).getVisibility());
        assertEquals("Join now", text(card, R.id.joinButton));

        // Join answers with MEMBER's group object, and the reload answers switch to MEMBER and
        // three names, all before the click so the requests after joining get them.
        lms.answer(GROUPS + "?action=join_group", "{\"group\":" + new JSONObject(MEMBER).getJSONObject("group") + "}");
        lms.answer(GROUPS + "?action=get_group_card", MEMBER);
        lms.answer(GROUPS + "?action=get_members", "{\"members\":[{\"id\":3,\"name\":\"Ann Lee\"},{\"id\":4,\"name\":\"Bo Chen\"},{\"id\":42,\"name\":\"Cy Dunn\"}]}");
        card.findViewById(R.id.joinButton).performClick();
        // Seeing three names shows the card reloaded its members after joining.
        LmsServer.await(() -> members(card).size() == 3);
        assertEquals("5", sent("join_group").queryParameter("groupId"));
        assertEquals(View.GONE, card.findViewById(R.id.joinLayout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.groupOptions).getVisibility());
        // The first broadcast carries the updated GroupInfo under "groupData", now marked as a
        // member.
        assertTrue(((GroupInfo) broadcasts.get(0).getSerializableExtra("groupData")).isMember());
    }

    @Test
    public void aMemberLeavesAndAModeratorDeletesTheGroup() throws Exception {
        Activity_GroupCard card = open(MEMBER);
        card.findViewById(R.id.groupOptions).performClick();
        // "Pending requests" should start Activity_PendingRequests with group id 5 rather than
        // open a dialog.
        choose(card, "Dialog_GroupOptions", "Pending requests");
        Intent requests = shadowOf(card).getNextStartedActivity();
        assertEquals(Activity_PendingRequests.class.getName(), requests.getComponent().getClassName());
        assertEquals(5, requests.getIntExtra("groupId", 0));

        // After leaving, the server answers with the non-member view of the group.
        lms.answer(GROUPS + "?action=leave_group", OUTSIDER);
        card.findViewById(R.id.groupOptions).performClick();
        choose(card, "Dialog_GroupOptions", "Leave group");
        // Leaving needs a confirmation in the dialog tagged PelviriaAlertDialogFragment.
        confirm(card, "PelviriaAlertDialogFragment");
        LmsServer.await(card::isFinishing);
        assertEquals("5", sent("leave_group").queryParameter("groupId"));
        // Leaving ends with a deleteGroup broadcast, the last one received.
        assertEquals("deleteGroup", broadcasts.get(broadcasts.size() - 1).getAction());

        lms.answer(GROUPS + "?action=delete_group", "{}");
        // A second card is opened in the same test so that deletion starts from a fresh member
        // card.
        Activity_GroupCard deleted = open(MEMBER);
        deleted.findViewById(R.id.groupOptions).performClick();
        choose(deleted, "Dialog_GroupOptions", "Delete group");
        confirm(deleted, "PelviriaAlertDialogFragment");
        LmsServer.await(deleted::isFinishing);
        assertEquals("5", sent("delete_group").queryParameter("groupId"));
        // The delete broadcast identifies the group by its int id 5.
        assertEquals(5, broadcasts.get(broadcasts.size() - 1).getIntExtra("groupId", 0));
    }

    @Test
    public void aRefusedJoinIsExplainedAndTheCardStays() throws Exception {
        // Registered before opening so the very first join attempt gets the refusal.
        lms.answer(GROUPS + "?action=join_group", "{\"error\":\"This group is closed\"}");
        Activity_GroupCard card = open(OUTSIDER);
        card.findViewById(R.id.joinButton).performClick();
        // The server's error text is shown as a toast.
        LmsServer.await(() -> "This group is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, card.findViewById(R.id.joinLayout).getVisibility());
        assertFalse(card.isFinishing());
        // A refused join sends no update or delete broadcast.
        assertTrue(broadcasts.isEmpty());
    }

    /** Picks the picture from the gallery through the logo dialog, then crops it to the file. */
    private void pickLogo(Activity_GroupCard card, File cropped) throws Exception {
        // Options, then "Upload logo", then "Choose from gallery" in the GroupDialogs list; the
        // gallery pick is answered with the file, then the crop request started after it is
        // answered with the same file.
        card.findViewById(R.id.groupOptions).performClick();
        choose(card, "Dialog_GroupOptions", "Upload logo");
        choose(card, "GroupDialogs", "Choose from gallery");
        ShadowActivity.IntentForResult gallery = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(card).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        ShadowActivity.IntentForResult crop = shadowOf(card).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(card).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
    }

    @Test
    public void aModeratorUploadsAndRemovesTheLogoAndATooSmallOneIsRefused() throws Exception {
        // The property is set before DownloadManager.init() so init sees the temporary directory.
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        DownloadManager.init();
        // The space in "crew logo.png" is why the uploaded key is expected as "crew_logo.png".
        File logo = new File(Files.createTempDirectory("picked").toFile(), "crew logo.png");
        Files.write(logo.toPath(), new byte[]{1, 2, 3});
        lms.answer(GROUPS + "?action=update_logo", "{\"logo\":\"https://files.lms.example/groups/5.png\"}");
        Activity_GroupCard card = open(MEMBER);
        // Clears anything sent while opening, so index 0 can only be a broadcast from the upload.
        broadcasts.clear();

        pickLogo(card, logo);
        LmsServer.await(() -> !broadcasts.isEmpty());
        assertEquals("crew_logo.png", sent("update_logo").queryParameter("key"));
        // The logo URL in the broadcast is the one from the update_logo answer.
        assertEquals("https://files.lms.example/groups/5.png", ((GroupInfo) broadcasts.get(0).getSerializableExtra("groupData")).getLogoUrl());

        lms.answer(GROUPS + "?action=remove_logo", "{}");
        card.findViewById(R.id.groupOptions).performClick();
        choose(card, "Dialog_GroupOptions", "Upload logo");
        choose(card, "GroupDialogs", "Remove logo");
        // Removing the logo is confirmed in the dialog tagged "deleteDialog"; the test then waits
        // only for the request to be sent.
        confirm(card, "deleteDialog");
        LmsServer.await(() -> sent("remove_logo") != null);

        // The same upload is now refused with the min_resolution error, which the card shows as a
        // fixed size message.
        lms.answer(GROUPS + "?action=update_logo", "{\"error\":\"min_resolution\"}");
        pickLogo(card, logo);
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image must be at least 320 x 190", ShadowToast.getTextOfLatestToast());
    }
}
