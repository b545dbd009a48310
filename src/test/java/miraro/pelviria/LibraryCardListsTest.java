/*
 * Robolectric tests for four library list adapters: people, content cards, expiring items and
 * course items. Before each test, a `RecyclerView` with a linear layout manager becomes the
 * content view of a freshly set-up `PelviriaActivity`. Each test attaches one adapter and uses
 * `row` to lay out and fetch rows, then reads the row views. Taps go to rows or buttons, and every
 * listener callback is appended to `reported`, in order, for the assertions.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import categories.ContentItem;
import core.pelviria.content_library.PeopleAdapter;
import core.pelviria.content_library.content_card.ContentCardAdapter;
import core.pelviria.content_library.content_card.CountItem;
import core.pelviria.content_library.content_card.ExpiringItemAdapter;
import core.pelviria.course_card.CourseItemAdapter;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import courses.CourseItem;
import users.User;

/** The library's card lists, each in a plain list: what a row shows and what a tap does. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCardListsTest {

    /**
     * Recreated in `setUp` for every test, so no adapter or layout state carries over.
     */
    private RecyclerView list;
    /**
     * Listener callbacks append signed names, ids or items here, and the assertions compare the
     * whole list, so order matters.
     */
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // Date format code 1 with a day-first pattern; the expiring item's date is then expected
        // as day/month/year with slashes.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putInt("date_format_code", 1).putString("date_format", "dd/MM/yyyy").apply();
        PelviriaActivity activity = Robolectric.buildActivity(PelviriaActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Rows only get view holders once the list is attached and laid out inside the activity's
        // window.
        activity.setContentView(list);
    }

    /** Lays the list out and returns its row at the position. */
    private View row(int position) {
        // An exact 480 by 2000 size is tall enough for every row used in these tests. It is called
        // again after each tap so that rebound rows show their new state.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Runs the main looper's pending work so posted updates have taken effect before the
        // holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null for a position that was not laid out, which would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean checked(View row, int id) {
        return ((CheckBox) row.findViewById(id)).isChecked();
    }

    private static User person(long id, String name, boolean me) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setMe(me);
        return user;
    }

    @Test
    public void peopleShowMeAndTheOthersAndATapAsksToSelectOrDeselect() {
        // Dana is the current user, and Ann Lee is another person.
        ArrayList<User> people = new ArrayList<>(List.of(person(1, "Dana", true), person(2, "Ann Lee", false)));
        // A separate `User` object with Ann's id 2. The row still shows as checked, so selection
        // does not depend on being the same instance.
        ArrayList<User> selected = new ArrayList<>(List.of(person(2, "Ann Lee", false)));
        list.setAdapter(new PeopleAdapter(list.getContext(), people, new PeopleAdapter.PersonSelectionListener() {
            public void onPersonSelected(User person, int position) { selected.add(person); reported.add("+" + person.getName()); }
            // Removes by id, matching how the selection was preset with a different instance.
            public void onPersonDeselected(User person) { selected.removeIf(p -> p.getId() == person.getId()); reported.add("-" + person.getName()); }
        }, selected, true));

        View me = row(0);
        // The current user's row shows a fixed label and avatar instead of their own name, with no
        // badge.
        assertEquals("Me in Pelviria", text(me, R.id.person_name));
        assertEquals(R.drawable.avatar_me, shadowOf(((ImageView) me.findViewById(R.id.person_avatar)).getDrawable()).getCreatedFromResId());
        assertFalse(checked(me, R.id.person_checkbox));
        assertEquals(View.GONE, me.findViewById(R.id.badge_container).getVisibility());
        assertEquals("Ann Lee", text(row(1), R.id.person_name));
        assertTrue(checked(row(1), R.id.person_checkbox));

        // Dana was unchecked, so her tap reports a select. Ann was checked, so her tap reports a
        // deselect.
        row(0).performClick();
        row(1).performClick();
        assertEquals(List.of("+Dana", "-Ann Lee"), reported);
        assertTrue(checked(row(0), R.id.person_checkbox));
        assertFalse(checked(row(1), R.id.person_checkbox));
    }

    /**
     * The name set here is what `getTitle` reports in the selection listener.
     */
    private static ContentItem card(int id, String title, String type, String imageUrl) {
        ContentItem item = new ContentItem();
        item.setId(id);
        item.setName(title);
        item.setType(type);
        item.setImageUrl(imageUrl);
        return item;
    }

    @Test
    public void contentCardsShowTheirTypeBadgeAndATapAddsOrRemovesThem() {
        ArrayList<ContentItem> items = new ArrayList<>(List.of(card(5, "Forklift basics", "course", "https://cdn.example/img/forklift.png"),
                card(6, "Safety path", "curriculum", "https://cdn.example/theme/pelviria/assets/curriculum.png")));
        // Id 6 starts selected, so the curriculum row shows as checked and the course row does
        // not.
        ArrayList<Integer> selectedIds = new ArrayList<>(List.of(6));
        ContentCardAdapter adapter = new ContentCardAdapter(new ContentCardAdapter.SelectionListener() {
            public void onItemAdded(ContentItem item) { selectedIds.add(item.getId()); reported.add("+" + item.getTitle()); }
            // The cast to `Integer` makes `remove` drop the value 6 rather than the element at
            // index 6.
            public void onItemRemoved(ContentItem item) { selectedIds.remove((Integer) item.getId()); reported.add("-" + item.getTitle()); }
        });
        adapter.setItems(items, selectedIds);
        // The footer adds one row past the items: 3 rows for 2 items, with view type 1 at position
        // 2.
        adapter.setShowFooter(true);
        list.setAdapter(adapter);

        View course = row(0);
        assertEquals("Forklift basics", text(course, R.id.ITEM_TITLE));
        assertFalse(checked(course, R.id.ITEM_CHECKBOX));
        // A custom image gets the type's badge; default artwork does not.
        assertEquals(View.VISIBLE, course.findViewById(R.id.ITEM_CONTAINER).getVisibility());
        // The badge for the course type is drawn with a background stripe.
        assertNotNull(course.findViewById(R.id.ITEM_STRIPE).getBackground());
        View curriculum = row(1);
        assertEquals(View.GONE, curriculum.findViewById(R.id.ITEM_CONTAINER).getVisibility());
        assertTrue(checked(curriculum, R.id.ITEM_CHECKBOX));
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));

        row(0).performClick();
        row(1).performClick();
        assertEquals(List.of("+Forklift basics", "-Safety path"), reported);
        assertTrue(checked(row(0), R.id.ITEM_CHECKBOX));
        assertFalse(checked(row(1), R.id.ITEM_CHECKBOX));
    }

    @Test
    public void expiringItemsShowTheirDateAndStatusAndOnlyDeletableOnesOfferDelete() throws Exception {
        CountItem manual = new CountItem();
        manual.setId(11);
        manual.setName("Fire safety manual");
        manual.setDate("2025-06-30");
        // Only the manual has an icon URL and the deletable flag; the video keeps the defaults for
        // both.
        manual.setIconUrl("android.resource://miraro.pelviria/drawable/due_status_icon");
        manual.setDeletable(true);
        CountItem video = new CountItem();
        video.setId(12);
        video.setName("Ladder video");
        video.setDate("2025-07-01");
        // The delete listener receives the item's id, so `reported` ends up holding 11.
        ExpiringItemAdapter adapter = new ExpiringItemAdapter(reported::add);
        adapter.setItems(new ArrayList<>(List.of(manual, video)));
        list.setAdapter(adapter);

        View first = row(0);
        assertEquals("Fire safety manual", text(first, R.id.EXPIRING_ITEM_TITLE));
        assertEquals("30/06/2025", text(first, R.id.EXPIRING_ITEM_DATE));
        TextView status = first.findViewById(R.id.EXPIRING_ITEM_STATUS);
        // Picasso hands its results over in batches, on the test clock.
        for (int i = 0; i < 100 && status.getCompoundDrawablesRelative()[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertNotNull(status.getCompoundDrawablesRelative()[0]);
        assertEquals("Delete", text(first, R.id.EXPIRING_ITEM_DELETE));
        assertEquals(View.VISIBLE, first.findViewById(R.id.EXPIRING_ITEM_DELETE).getVisibility());
        // The video was never marked deletable, so its delete button stays hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.EXPIRING_ITEM_DELETE).getVisibility());

        first.findViewById(R.id.EXPIRING_ITEM_DELETE).performClick();
        assertEquals(List.of(11), reported);
    }

    /**
     * `CourseItem` exposes `title` and `type` as fields, so no setters are used.
     */
    private static CourseItem courseItem(String title, String type) {
        CourseItem item = new CourseItem();
        item.title = title;
        item.type = type;
        return item;
    }

    @Test
    public void courseItemsShowTheirTypeIconAndOnlyTheActionButtonReports() {
        // Registers mp4 as video/mp4 in Robolectric's `MimeTypeMap` shadow so the extension can be
        // resolved in the test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // A type of "manual.pdf" ends up with the generic file icon, while "mp4" below gets the
        // video icon.
        CourseItem manual = courseItem("Safety manual", "manual.pdf");
        CourseItem video = courseItem("Intro video", "mp4");
        CourseItemAdapter adapter = new CourseItemAdapter(reported::add);
        adapter.setItems(new ArrayList<>(List.of(manual, video)));
        list.setAdapter(adapter);

        View first = row(0);
        assertEquals("Safety manual", text(first, R.id.item_title));
        assertEquals(R.drawable.file_type_other, shadowOf(((ImageView) first.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
        View second = row(1);
        assertEquals(R.drawable.file_type_video, shadowOf(((ImageView) second.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());

        // Tapping the row itself reports nothing. Only the action button calls the listener, and
        // it passes the `CourseItem` object itself.
        second.performClick();
        assertTrue(reported.isEmpty());
        second.findViewById(R.id.item_action).performClick();
        assertEquals(List.of(video), reported);
    }
}
