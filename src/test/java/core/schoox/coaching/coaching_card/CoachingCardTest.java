/*
 * Robolectric tests for the coaching session card: each builds the card for session 5 from a
 * scripted session reply, waits for loading to end, then checks tabs, buttons, dialogs, downloads
 * and the requests each action sends. The server (lms) and the polling await come from
 * CoachingTestBase. sessionJson builds the session with a chosen set of actions, so the buttons
 * and dialogs a test sees follow from the actions it passes. Links and actions in the reply are
 * paths without a leading slash, while the server records paths with one, which is why tests look
 * requests up as "/" + S. The last tests cover the email link entry point and a failed load.
 */
package core.schoox.coaching.coaching_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import coaching.CoachingTestBase;

import com.google.android.material.tabs.TabLayout;

import core.pelviria.coaching.coaching_card.Activity_CoachingEditSession;
import core.pelviria.utils.AppUtils;

import data.EditSessionData;
import data.FormItemResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import miraro.pelviria.R;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CoachingCardTest extends CoachingTestBase {

    /**
     * The session path without a leading slash, as it appears inside the JSON links and actions;
     * download requests show it resolved against AppUtils.baseUrl.
     */
    static final String S = "api/v2/coaching/academies/7/sessions/5";

    /** Session 5: user 42 coaches Ben; its actions and links as given. */
    static String sessionJson(String actions) {
        // actions is pasted into _actions as is, so callers pass comma-joined JSON members without
        // braces. The coachee has a middle name, which the displayed name includes, and the form
        // outcome is 1 of 2 items at 50 percent progress.
        return "{\"id\":5,\"formId\":8,\"description\":\"Quarterly review\",\"state\":1,\"status\":1,"
                + "\"_embedded\":{\"form\":{\"title\":\"Ride-along\"},\"topic\":{\"id\":3,\"title\":\"Safety\"},"
                + "\"event\":{\"start\":\"2025-03-05 09:00:00\",\"end\":\"2025-03-05 10:00:00\",\"eventType\":0},"
                + "\"coaches\":[{\"user\":{\"id\":42,\"firstName\":\"Ann\",\"lastName\":\"Coach\",\"photoUrl\":\"" + AppUtils.baseUrl + "ann.png\"}}],"
                + "\"coachees\":[{\"user\":{\"id\":51,\"firstName\":\"Ben\",\"middleName\":\"J\",\"lastName\":\"Lee\",\"photoUrl\":\"" + AppUtils.baseUrl + "ben.png\"}}],"
                + "\"formOutcome\":{\"outcomes\":1,\"items\":2,\"progress\":50},\"location\":{\"address\":\"1 Main St\",\"city\":\"Springfield\"},"
                + "\"customFields\":[{\"fieldId\":9,\"name\":\"Goal\",\"title\":\"Close deals\"}]},"
                + "\"_actions\":{" + actions + "},"
                + "\"_links\":{\"form\":{\"href\":\"" + S + "/form\"},\"notes\":{\"href\":\"" + S + "/notes\"},\"lastSession\":{\"href\":\"" + S + "/previous\"}}}";
    }

    /**
     * Five actions; tests that need more append ",\"name\":{...}" to this string.
     */
    static final String ACTIONS = "\"complete\":{\"url\":\"" + S + "/complete\"},\"reattend\":{\"url\":\"" + S + "/reattend\"},"
            + "\"delete\":{\"url\":\"" + S + "/delete\"},\"update\":{\"url\":\"" + S + "/update\"},"
            + "\"downloadFormOutcomePdf\":{\"url\":\"" + S + "/pdf\"}";

    /**
     * Shared with showPage and dialog, so open() or a test's own build must set it first.
     */
    private Activity_CoachingCard card;

    /**
     * The reply is registered before the card is built, since building starts the load. The
     * sessionId extra is a long, so it must be 5L and not 5.
     */
    private Activity_CoachingCard open(String actions) throws Exception {
        lms.answer("/" + S, sessionJson(actions));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CoachingCard.class).putExtra("sessionId", 5L);
        card = Robolectric.buildActivity(Activity_CoachingCard.class, intent).setup().get();
        await(() -> card.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return card;
    }

    /**
     * setCurrentItem without smooth scrolling; await(() -> true) is called for its own processing
     * only, since its condition is met at once.
     */
    private void showPage(int position) throws Exception {
        ((ViewPager2) card.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        await(() -> true);
    }

    private static View find(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Exactly 1000 wide and at most 2000 high, then laid out, so the list binds its visible rows
     * and getChildAt returns them.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheSessionItsParticipantsAndTabs() throws Exception {
        open(ACTIONS);
        assertEquals("GET", lms.last("/" + S).getMethod());
        // The card asks for every embedded part in one GET through the embed parameter.
        assertEquals("form,topic,event,coaches,coachees,formOutcome,location,rates,customFields,recurrent", lms.last("/" + S).getRequestUrl().queryParameter("embed"));
        assertEquals("Ann Coach", text(card.getWindow().getDecorView(), R.id.coach_name_txt));
        assertEquals("Ben J Lee", text(card.getWindow().getDecorView(), R.id.learner_name_txt));
        TabLayout tabs = card.findViewById(R.id.tabLayout);
        // Five tabs with these actions, in the order Details, then three more, then Previous
        // Session and Manage.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Details", tabs.getTabAt(0).getText().toString());
        assertEquals("Previous Session", tabs.getTabAt(3).getText().toString());
        assertEquals("Manage", tabs.getTabAt(4).getText().toString());
        assertEquals("Safety", text(card.getWindow().getDecorView(), R.id.details_topic));
        assertEquals("1 Main St", text(card.getWindow().getDecorView(), R.id.details_location));
        RecyclerView fields = laidOut(card.findViewById(R.id.custom_fields_list));
        assertEquals("Close deals", text(fields.getChildAt(0), R.id.item_subtitle));
        // Complete shows with the complete action; accept is the button that posts to reattend, as
        // the next test shows.
        assertEquals(View.VISIBLE, card.findViewById(R.id.complete_btn).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.accept_btn).getVisibility());
    }

    @Test
    public void completeAndAcceptPostTheirActionsAndReload() throws Exception {
        open(ACTIONS);
        card.findViewById(R.id.complete_btn).performClick();
        // Only GETs of the session itself have "?" straight after S, so form or notes requests are
        // not counted; a count of 2 means the first load plus the reload after completing.
        await(() -> lms.received.stream().filter(r -> r.getPath().startsWith("/" + S + "?")).count() == 2
                && card.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("POST", lms.last("/" + S + "/complete").getMethod());

        card.findViewById(R.id.accept_btn).performClick();
        await(() -> lms.last("/" + S + "/reattend") != null);
        assertEquals("POST", lms.last("/" + S + "/reattend").getMethod());
    }

    /**
     * Waits for a dialog fragment with the tag to be added, then returns it.
     */
    private DialogFragment dialog(String tag) throws Exception {
        await(() -> card.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) card.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void deleteAsksFirstThenDeletesAndClosesTheCard() throws Exception {
        open(ACTIONS);
        showPage(4);
        card.findViewById(R.id.delete_session_button).performClick();
        // The simple dialog is used when a plain delete action exists; its positive button is
        // labeled DELETE.
        Button delete = ((AlertDialog) dialog("simple_delete_dialog").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("DELETE", delete.getText().toString());
        delete.performClick();

        // The card finishes after deleting, so once it is finishing the delete request has been
        // recorded.
        await(card::isFinishing);
        assertEquals("POST", lms.last("/" + S + "/delete").getMethod());
    }

    @Test
    public void aRecurringSessionIsDeletedInTheChosenScope() throws Exception {
        // Only the two scoped delete actions are given, and with these the delete button opens the
        // recurring dialog instead of the simple one.
        open("\"deleteSpecific\":{\"url\":\"" + S + "/delete-one\"},\"deleteAll\":{\"url\":\"" + S + "/delete-all\"}");
        showPage(4);
        card.findViewById(R.id.delete_session_button).performClick();
        AlertDialog recurring = (AlertDialog) dialog("recurring_delete_dialog").getDialog();
        android.widget.RadioGroup group = findRadioGroup(recurring.getWindow().getDecorView());
        // Two options; picking the one at index 1, "All sessions", makes the confirm post to the
        // deleteAll url.
        assertEquals(2, group.getChildCount());
        assertEquals("All sessions", ((TextView) group.getChildAt(1)).getText().toString());
        group.getChildAt(1).performClick();
        recurring.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(card::isFinishing);
        assertNotNull(lms.last("/" + S + "/delete-all"));
    }

    /**
     * Depth-first search that returns the first RadioGroup found, checking a view before its
     * children; returns null when the tree has none.
     */
    private static android.widget.RadioGroup findRadioGroup(View view) {
        if (view instanceof android.widget.RadioGroup) return (android.widget.RadioGroup) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.RadioGroup found = findRadioGroup(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void formTabListsTheQuestionsOpensAnAnswerAndDownloadsThePdf() throws Exception {
        // One section with two questions of types 2 and 1, a stored response for question 11 as
        // item 100, and one attachment that may be deleted.
        lms.answer("/" + S + "/form", "{\"_embedded\":{\"sections\":[{\"id\":1,\"title\":\"Opening\",\"_embedded\":{\"questions\":["
                + "{\"id\":11,\"title\":\"Greets the customer\",\"type\":2},{\"id\":12,\"title\":\"Notes\",\"type\":1}]}}],"
                + "\"responses\":[{\"itemId\":100,\"questionId\":11,\"answer\":{\"questionId\":11}}],"
                + "\"attachments\":[{\"id\":6,\"name\":\"photo.png\",\"date\":\"2025-03-05 09:30:00\",\"url\":\"files/photo.png\",\"thumbnailUrl\":\"" + AppUtils.baseUrl + "thumb.png\",\"canDelete\":true}]}}");
        open(ACTIONS);
        showPage(1);
        // The list may not exist until the form page is created, so the await checks for the view
        // before asking its adapter for two items.
        await(() -> card.findViewById(R.id.questions_list) != null && ((RecyclerView) card.findViewById(R.id.questions_list)).getAdapter().getItemCount() == 2);
        RecyclerView questions = laidOut(card.findViewById(R.id.questions_list));
        // The first question, the one with a stored response, shows its check mark and the type
        // label for type 2.
        assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.question_check).getVisibility());
        assertEquals("Close Ended", text(questions.getChildAt(0), R.id.question_type));

        // The broadcast replaces item 100's response with text "Yes"; the intent from the next
        // click carries "Yes", showing the card kept the broadcast value.
        FormItemResponse edited = FormItemResponse.fromJson(new JSONObject("{\"itemId\":100,\"questionId\":11,\"text\":\"Yes\"}"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("update-coaching-form-item").putExtra("form", edited));
        await(() -> true);
        questions.getChildAt(0).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_CoachingQuestion.class.getName(), answer.getComponent().getClassName());
        // Tapping the first row sends questionIndex 1, not 0.
        assertEquals(1, answer.getIntExtra("questionIndex", 0));
        assertEquals(5L, answer.getLongExtra("sessionId", 0));
        assertEquals("Yes", ((FormItemResponse) answer.getSerializableExtra("formItemResponse")).getText());

        // The storage permission is granted before the click, so the click itself enqueues the
        // download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.form_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) card.getSystemService(Context.DOWNLOAD_SERVICE));
        // The pdf url is the action path resolved against the base url, and the download title is
        // built from the coachee's full name.
        assertEquals(AppUtils.baseUrl + S + "/pdf", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("Coaching Session with Ben J Lee", shadowOf(downloads.getRequest(0)).getTitle().toString());

        RecyclerView attachments = laidOut(card.findViewById(R.id.attachments_list));
        assertEquals("photo.png", text(attachments.getChildAt(0), R.id.attachment_name));
        attachments.getChildAt(0).findViewById(R.id.attachment_download).performClick();
        // The attachment's relative url is prefixed with the base url; this is the second request
        // enqueued, so index 1.
        assertEquals(AppUtils.baseUrl + "files/photo.png", shadowOf(downloads.getRequest(1)).getUri().toString());
        attachments.getChildAt(0).findViewById(R.id.attachment_icon).performClick();
        Intent viewer = shadowOf(card).getNextStartedActivity();
        assertEquals(core.schoox.image_viewer.Activity_ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertNotNull(viewer.getSerializableExtra("image"));
        // Deleting takes the row out of the adapter at once; the count is checked with no await.
        attachments.getChildAt(0).findViewById(R.id.attachment_delete).performClick();
        assertEquals(0, attachments.getAdapter().getItemCount());
    }

    @Test
    public void notesTabAddsANoteAndEditsOne() throws Exception {
        // One note and a downloadPdf action; add-note and the note's own path are answered with an
        // empty object.
        lms.answer("/" + S + "/notes", "{\"_embedded\":{\"notes\":[{\"id\":31,\"text\":\"Good start\",\"creationTime\":\"2025-03-05 10:00:00\"}]},"
                + "\"_actions\":{\"downloadPdf\":{\"url\":\"" + S + "/notes.pdf\"}}}")
                .answer("/" + S + "/add-note", "{}").answer("/" + S + "/notes/31", "{}");
        // The addNote action is appended, so the notes tab can save a new note.
        open(ACTIONS + ",\"addNote\":{\"url\":\"" + S + "/add-note\"}");
        showPage(2);
        await(() -> card.findViewById(R.id.notes_container) != null && ((ViewGroup) card.findViewById(R.id.notes_container)).getChildCount() == 1);
        // The notes request asks only for the text and creation time fields.
        assertEquals("fields=text,creationTime", lms.last("/" + S + "/notes").getRequestUrl().encodedQuery());
        ViewGroup notes = card.findViewById(R.id.notes_container);
        // startsWith because the row shows more after the note's text.
        assertTrue(((TextView) notes.getChildAt(0)).getText().toString().startsWith("Good start"));

        ((TextView) card.findViewById(R.id.note_input)).setText("Follow up");
        card.findViewById(R.id.note_save).performClick();
        await(() -> lms.last("/" + S + "/add-note") != null);
        RecordedRequest added = lms.last("/" + S + "/add-note");
        assertEquals("POST", added.getMethod());
        // The new note's text is sent as a query parameter of the POST, not in a body.
        assertEquals("Follow up", added.getRequestUrl().queryParameter("text"));

        // Two notes GETs mean the list was reloaded after adding, so the rows in the container are
        // fresh before one is tapped.
        await(() -> lms.received.stream().filter(r -> r.getPath().startsWith("/" + S + "/notes?")).count() == 2);
        // Tapping a note and saving sends a PUT to that note's own path instead of posting a new
        // note.
        notes.getChildAt(0).performClick();
        ((TextView) card.findViewById(R.id.note_input)).setText("Good start, on time");
        card.findViewById(R.id.note_save).performClick();
        await(() -> lms.last("/" + S + "/notes/31") != null);
        assertEquals("PUT", lms.last("/" + S + "/notes/31").getMethod());
        assertEquals("Good start, on time", lms.last("/" + S + "/notes/31").getRequestUrl().queryParameter("text"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.notes_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) card.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(AppUtils.baseUrl + S + "/notes.pdf", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void aFilledFormLeadsTheCoachToTheSignoffTab() throws Exception {
        // replace() needs these exact substrings of sessionJson; if its text changes, nothing is
        // replaced and the form stays without sign-off. The new values mark the form as requiring
        // sign-off, fill both items to 100 percent and record a coachee sign-off time.
        String signoff = sessionJson(ACTIONS).replace("\"form\":{\"title\":\"Ride-along\"}",
                "\"form\":{\"title\":\"Ride-along\",\"signOffType\":1,\"signOffRequirementType\":1}")
                .replace("\"outcomes\":1,\"items\":2,\"progress\":50", "\"outcomes\":2,\"items\":2,\"progress\":100,\"coacheeSignOffAt\":\"2025-03-05 10:05:00\"");
        lms.answer("/" + S, signoff);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CoachingCard.class).putExtra("sessionId", 5L);
        card = Robolectric.buildActivity(Activity_CoachingCard.class, intent).setup().get();
        await(() -> card.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // With sign-off required, tab 2 becomes Signoff.
        assertEquals("Signoff", ((TabLayout) card.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
        assertEquals("Signoff to Complete the Session", text(card.getWindow().getDecorView(), R.id.info_txt));

        card.findViewById(R.id.signoff_btn).performClick();
        // After the coach taps sign-off, the tab text reports the coach as not yet signed, the
        // sign-off button hides and complete shows.
        await(() -> card.findViewById(R.id.tab_text) != null && text(card.getWindow().getDecorView(), R.id.tab_text).startsWith("Coach: Not signed yet"));
        assertEquals(View.GONE, card.findViewById(R.id.signoff_btn).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.complete_btn).getVisibility());
    }

    @Test
    public void previousSessionTabShowsTheLastSession() throws Exception {
        // Reply for the lastSession link, an earlier session whose description the tab is expected
        // to show.
        lms.answer("/" + S + "/previous", "{\"id\":4,\"description\":\"First meeting\",\"_embedded\":{\"topic\":{\"id\":3,\"title\":\"Safety\"},"
                + "\"event\":{\"start\":\"2025-02-05 09:00:00\",\"end\":\"2025-02-05 10:00:00\"}}}");
        open(ACTIONS);
        showPage(3);
        await(() -> card.findViewById(R.id.tab_text) != null && text(card.getWindow().getDecorView(), R.id.tab_text).contains("First meeting"));
    }

    @Test
    public void manageTabOpensTheEditScreenWithTheSession() throws Exception {
        open(ACTIONS);
        showPage(4);
        card.findViewById(R.id.edit_session_button).performClick();
        Intent edit = shadowOf(card).getNextStartedActivity();
        assertEquals(Activity_CoachingEditSession.class.getName(), edit.getComponent().getClassName());
        // The edit data carries the update action path as its session id, the coachee's id 51 and
        // the location's city as the locality.
        EditSessionData data = (EditSessionData) edit.getSerializableExtra("edit_session_data");
        assertEquals(S + "/update", data.getSessionId());
        assertEquals(51, data.getCoacheeId());
        assertEquals("Springfield", data.getLocality());
    }

    @Test
    public void anEmailLinkFindsTheAcademyAndOpensTheCard() throws Exception {
        lms.answer("/api/v2/academies", "{\"_embedded\":{\"academies\":[{\"id\":7,\"domain\":\"harbor\"}]}}");
        // The link's path names the academy domain and the session id; the screen looks the
        // academy up by domain, opens the card for session 5 and finishes.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://app.lms.example/academy/harbor/card/5"));
        core.schoox.emails.Activity_EmailCoachingCard email = Robolectric.buildActivity(core.schoox.emails.Activity_EmailCoachingCard.class, link).setup().get();
        await(email::isFinishing);
        assertEquals("harbor", lms.last("/api/v2/academies").getRequestUrl().queryParameter("domain"));
        Intent opened = shadowOf(email).getNextStartedActivity();
        assertEquals(Activity_CoachingCard.class.getName(), opened.getComponent().getClassName());
        assertEquals(5L, opened.getLongExtra("sessionId", 0));
    }

    @Test
    public void aSessionThatFailsToLoadShowsAMessage() throws Exception {
        // A 500 reply makes the card show a toast, and the loading view stays visible because the
        // load never succeeded.
        lms.answer("/" + S, 500, "oops");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CoachingCard.class).putExtra("sessionId", 5L);
        card = Robolectric.buildActivity(Activity_CoachingCard.class, intent).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.loading_view).getVisibility());
    }
}
