/*
 * Drives the category move screen for one element under Robolectric against a local test server,
 * checking which category ids a save sends and whether the screen then closes. Each test first
 * sets the reply for the move request. It then opens the screen through open(), which also
 * registers a local broadcast receiver, and taps rows of the category list and the save button.
 * setUp starts the server and clears AppUtils.loggedOut before any screen is built, and tearDown
 * stops the server.
 */
package core.pelviria.content_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

import categories.Category;
import core.pelviria.utils.AppUtils;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ElementEditCategoriesTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /**
     * Builds a Category with only its id and name set, the two values the tests compare on the
     * list rows and in the request.
     */
    private static Category category(int id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        return category;
    }

    /** Opens the move screen of element 51 (in Design, id 3); moves broadcast go into moved. */
    private static Activity_ElementEditCategories open(List<Integer> moved) {
        // The receiver appends the element_id of each content-move-to-category broadcast, or 0
        // when the extra is missing, so a test can tell whether a move was announced and for which
        // element.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                moved.add(intent.getIntExtra("element_id", 0));
            }
        }, new IntentFilter("content-move-to-category"));
        // The categories in list order: Design (3) is the element's current category and the only
        // pre-selected one, so recycler rows 0, 1 and 2 are Design, Safety and Onboarding.
        ArrayList<Category> all = new ArrayList<>(List.of(category(3, "Design"), category(8, "Safety"), category(9, "Onboarding")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ElementEditCategories.class)
                .putExtra("element_id", 51).putExtra("action", "move").putExtra("all_categories", all)
                .putExtra("selected_categories", new ArrayList<>(List.of(all.get(0)))).putExtra("original_category_id", 3);
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs posted work, so the recycler has its rows before getChildAt is called.
        Activity_ElementEditCategories screen = Robolectric.buildActivity(Activity_ElementEditCategories.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void movingAnElementSendsThePickedCategories() throws Exception {
        // A bare "1" is the success reply in this test, and the screen finishing is what the test
        // waits for.
        lms.answer("/library/ajax/v2/put_elements.php?action=move", "1");
        List<Integer> moved = new ArrayList<>();
        Activity_ElementEditCategories screen = open(moved);
        RecyclerView list = screen.findViewById(R.id.categoriesRecycler);
        Button save = screen.findViewById(R.id.saveButton);
        assertEquals("Move to category", screen.getTitle().toString());
        assertEquals("Safety", ((TextView) list.getChildAt(1).findViewById(R.id.category_name)).getText().toString());

        // The element's own category is locked; a second tap on a pick takes it back.
        list.getChildAt(0).performClick();
        assertFalse(save.isEnabled());
        // Tapping Safety twice returns the selection to where it started, which is why save is
        // disabled again after it.
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        assertFalse(save.isEnabled());
        // Trace: Safety and Onboarding end up picked, so the request lists 8 and then 9 as
        // targets, with 3 as the original category.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        save.performClick();
        // The last request is read only once the screen is finishing, so the save has been sent by
        // then.
        LmsServer.await(screen::isFinishing);

        HttpUrl url = lms.last("/library/ajax/v2/put_elements.php").getRequestUrl();
        assertEquals("51", url.queryParameter("element_ids[]"));
        assertEquals("8", url.queryParameter("target_category_ids[0]"));
        assertEquals("9", url.queryParameter("target_category_ids[1]"));
        assertEquals("3", url.queryParameter("original_category_id"));
        // Exactly one broadcast, for element 51, arrived during the successful move.
        assertEquals(List.of(51), moved);
    }

    @Test
    public void anErrorReplyWithTheDigitOneKeepsTheScreenOpen() throws Exception {
        // The error text holds the digit 1 while the success reply is exactly "1", so this checks
        // that a body merely containing a 1 is not taken as success.
        lms.answer("/library/ajax/v2/put_elements.php?action=move", "{\"error\":\"Category 1 is locked\"}");
        List<Integer> moved = new ArrayList<>();
        Activity_ElementEditCategories screen = open(moved);
        RecyclerView list = screen.findViewById(R.id.categoriesRecycler);
        // Row 1 (Safety) is picked so that there is a change for save to send.
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.saveButton).performClick();
        // The wait needs both that the request reached the server and that save is enabled again,
        // the sign that the reply was handled.
        LmsServer.await(() -> lms.last("/library/ajax/v2/put_elements.php") != null && screen.findViewById(R.id.saveButton).isEnabled());
        assertFalse(screen.isFinishing());
        // No move broadcast went out for the error reply.
        assertEquals(List.of(), moved);
    }
}
