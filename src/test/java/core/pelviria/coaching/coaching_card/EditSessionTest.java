/*
 * Tests Activity_CoachingEditSession, opened with EditSessionData for session 5 of academy 7 in
 * the way the card opens it. With an updateUrl, a save goes through simple_edit_dialog and a PUT
 * to update. With no updateUrl, recurring_edit_dialog offers two scopes, and the second one is
 * expected to PUT to edit-future. A completed session locks the date, time and place and hides the
 * topic button. open() sets the answers, starts the screen and waits for the custom-fields
 * request. dialog() waits for a tagged dialog fragment.
 */
package core.pelviria.coaching.coaching_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import coaching.CoachingTestBase;

import data.EditSessionData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import miraro.pelviria.R;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EditSessionTest extends CoachingTestBase {

    /**
     * The path has no leading slash, the form the URLs inside EditSessionData take. Server paths
     * therefore prefix "/".
     */
    static final String S = "api/v2/coaching/academies/7/sessions/5";

    private Activity_CoachingEditSession screen;

    /** The edit screen as the card opens it: a single session when updateUrl is set, else a recurring one. */
    private Activity_CoachingEditSession open(String updateUrl, boolean completed) throws Exception {
        // Only update and edit-future are answered, so the recurring test has to pick the scope
        // that targets edit-future.
        lms.answer("/api/v2/academies/7/custom-fields", "{\"_embedded\":{\"customFields\":[]}}").answer("/" + S + "/update", "{}")
                .answer("/" + S + "/edit-future", "{}");
        // The start and end strings given here are what the update test expects back unchanged in
        // the PUT body. updateUrl and completed come from the method's arguments, and the edit-one
        // and edit-future URLs are built from S.
        EditSessionData data = new EditSessionData(51, 3, 8, 1, 0, -73.9, 40.5, "Ben Lee", core.pelviria.utils.AppUtils.baseUrl + "ben.png", "Safety", "Ride-along", "Quarterly review",
                "2025-03-05 09:00:00", "2025-03-05 10:00:00", "1 Main St", "Springfield", "US", updateUrl, null, S + "/edit-one",
                S + "/edit-future", false, completed, null, new ArrayList());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CoachingEditSession.class).putExtra("edit_session_data", data);
        screen = Robolectric.buildActivity(Activity_CoachingEditSession.class, intent).setup().get();
        // Waiting for the custom-fields request means the screen has finished its first load step
        // before a test clicks done.
        await(() -> lms.last("/api/v2/academies/7/custom-fields") != null);
        return screen;
    }

    /**
     * Waits until a fragment with the tag is added, then returns its dialog. The cast fails if
     * that dialog is not an AlertDialog.
     */
    private AlertDialog dialog(String tag) throws Exception {
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void editingASessionPutsItBackAfterConfirming() throws Exception {
        open(S + "/update", false);
        ((android.widget.EditText) screen.findViewById(R.id.descriptionInput)).setText("Quarterly review, part 2");
        screen.findViewById(R.id.done_button).performClick();
        dialog("simple_edit_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The screen finishing is the sign that the save has completed.
        await(screen::isFinishing);
        RecordedRequest put = lms.last("/" + S + "/update");
        assertEquals("PUT", put.getMethod());
        JSONObject body = new JSONObject(put.getBody().readUtf8());
        assertEquals("Quarterly review, part 2", body.getString("description"));
        // The date and times were not edited, so they go back exactly as the screen received them.
        assertEquals("2025-03-05 09:00:00", body.getString("start"));
        assertEquals("2025-03-05 10:00:00", body.getString("end"));
        // 3 is the topic id given to EditSessionData.
        assertEquals(3, body.getLong("topicId"));
        assertEquals("Springfield", body.getJSONObject("location").getString("city"));
        // RESULT_OK tells the opener that the session changed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRecurringSessionIsSavedInTheChosenScope() throws Exception {
        open(null, false);
        screen.findViewById(R.id.done_button).performClick();
        AlertDialog scopes = dialog("recurring_edit_dialog");
        RadioGroup group = radioGroup(scopes.getWindow().getDecorView());
        // The dialog offers exactly two scopes, and index 1 is the second one.
        assertEquals(2, group.getChildCount());
        group.getChildAt(1).performClick();
        scopes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(screen::isFinishing);
        assertEquals("PUT", lms.last("/" + S + "/edit-future").getMethod());
    }

    @Test
    public void aCompletedSessionKeepsItsTimeTopicAndPlace() throws Exception {
        open(S + "/update", true);
        // With completed set, the date, start time and location views are disabled. The
        // description stays editable.
        assertFalse(screen.findViewById(R.id.dateView).isEnabled());
        assertFalse(screen.findViewById(R.id.startTimeView).isEnabled());
        assertFalse(screen.findViewById(R.id.locationView).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.topicButton).getVisibility());
        assertTrue(screen.findViewById(R.id.descriptionInput).isEnabled());
    }

    /**
     * Depth-first search that returns the first RadioGroup under the given view, or null if there
     * is none.
     */
    private static RadioGroup radioGroup(View view) {
        if (view instanceof RadioGroup) return (RadioGroup) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioGroup found = radioGroup(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
