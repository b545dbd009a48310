/*
 * Checks the supplemental materials tab of the event card. The tab loads filters and a first page,
 * then at once asks for the next page from offset 2 with the same filters. Its filter dialog, an
 * ElementActions child fragment, reloads from offset 0 with the chosen language and sort. Further
 * tests check that a material opens in WebsiteViewLollipop and that a material file is downloaded
 * through the DownloadManager. openMaterials() sets the filter and page replies, opens the card
 * with only this tab, and waits for two rows.
 */
package core.pelviria.events.eventCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.players.WebsiteViewLollipop;
import core.pelviria.utils.AppUtils;

import filters.ElementActions;

import miraro.pelviria.R;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EventMaterialsTest extends CardTestBase {

    /**
     * One endpoint serves both filters and pages; answers are told apart by the action and offset
     * in the query.
     */
    static final String MATERIALS = "/academies/panel/event/all/actions.php";

    /**
     * A page of two materials: the first has a lecture title and file fields, the second only a
     * course title and a url. The more flag says whether another page follows.
     */
    String page(boolean more) {
        return "{\"status\":0,\"more\":" + more + ",\"items\":[{\"title\":\"Handout\",\"lectureTitle\":\"Intro\",\"url\":\"https://embed.ted.com/talks/fire\","
                + "\"downloadUrl\":\"" + AppUtils.baseUrl + "dl/1\",\"fileUrl\":\"" + AppUtils.baseUrl + "files/handout.pdf\",\"fileName\":\"handout\","
                + "\"fileType\":\"pdf\",\"date\":\"2024-05-14\"},{\"title\":\"Map\",\"courseTitle\":\"Safety\",\"url\":\"" + AppUtils.baseUrl + "map\"}]}";
    }

    /** The card with its materials tab: sorting by title, languages All and Greek, and a page of two materials. */
    Activity_EventCard openMaterials(boolean more) throws Exception {
        // One sort option, title, and a shown language filter with options All (id 0) and Greek
        // (id 3).
        lms.answer(MATERIALS + "?action=getMaterialFilters", "{\"sortingOptions\":[{\"id\":\"title\",\"name\":\"Title\"}],"
                + "\"filters\":{\"languages\":{\"show\":true,\"options\":[{\"id\":\"0\",\"name\":\"All\"},{\"id\":\"3\",\"name\":\"Greek\"}]}}}");
        // The first page's reply; more decides whether the offset-2 page is asked for.
        lms.answer(MATERIALS + "?action=getMaterialsForEventPage", page(more));
        // The page from offset 2 always reports no further page, so loading stops there.
        lms.answer(MATERIALS + "?action=getMaterialsForEventPage&offset=2", page(false));
        Activity_EventCard card = open("supplemental");
        RecyclerView list = card.findViewById(R.id.supplementalList);
        // Waits for the first page's two rows.
        await(() -> list.getChildCount() >= 2);
        return card;
    }

    RecordedRequest lastPage() {
        // The latest page request, found by its action query parameter.
        return last("getMaterialsForEventPage");
    }

    static RadioButton choice(View root, String label) {
        // Depth-first search of the view tree for a RadioButton whose text equals the label
        // exactly; returns the first match or null.
        if (root instanceof RadioButton && ((RadioButton) root).getText().toString().equals(label)) return (RadioButton) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RadioButton found = choice(((ViewGroup) root).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void materialsTabShowsItsFiltersPagesAndAppliesAFilter() throws Exception {
        Activity_EventCard card = openMaterials(true);
        RecyclerView list = card.findViewById(R.id.supplementalList);
        assertEquals("Handout", text(list.getChildAt(0), R.id.materialTitle));
        // The subtitle prefix depends on the field present: lectureTitle gives "Lecture:",
        // courseTitle gives "Course:".
        assertEquals("Lecture: Intro", text(list.getChildAt(0), R.id.materialSubtitle));
        assertEquals("Course: Safety", text(list.getChildAt(1), R.id.materialSubtitle));
        RecyclerView chips = card.findViewById(R.id.filtersList);
        // The language chip shows its first option, All; the sort chip shows the sort name with
        // its icon.
        assertEquals("Language: All", text(chips.getChildAt(0), R.id.sortText));
        assertEquals("Title", text(chips.getChildAt(1), R.id.sortText));
        assertEquals(View.VISIBLE, chips.getChildAt(1).findViewById(R.id.sortIcon).getVisibility());
        String form = last("getMaterialFilters").getBody().readUtf8();
        // The filter request sends academy 7 and the iltEvents context in its form body.
        assertTrue(form, form.contains("academyId=7") && form.contains("context=iltEvents") && form.contains("type=iltEvent"));

        // A short list asks for the next page at once: from offset 2, with the first page's filters.
        await(() -> list.getAdapter().getItemCount() == 4);
        // After the two pages (2 + 2 = 4 items), later first-page loads get a reply that reports
        // no further page.
        lms.answer(MATERIALS + "?action=getMaterialsForEventPage", page(false));
        RecordedRequest secondPage = null;
        for (RecordedRequest request : lms.received) {
            // Keeps the last request for offset 2.
            if ("2".equals(request.getRequestUrl().queryParameter("offset"))) secondPage = request;
        }
        // With the action removed, this is the exact query of the second page: default DESC sort
        // by title, offset 2 and langId 0 for All.
        assertEquals("academyId=7&eventId=42&context=iltEvents&sort=DESC&sortBy=title&offset=2&langId=0",
                secondPage.getRequestUrl().encodedQuery().replace("action=getMaterialsForEventPage&", ""));

        // The button opens the filter dialog.
        card.findViewById(R.id.shareButton).performClick();
        // "f0" is the tag ViewPager2's FragmentStateAdapter gives the page at position 0 by
        // default.
        Fragment materials = card.getSupportFragmentManager().findFragmentByTag("f0");
        // The dialog fragment is added as a child of the materials fragment.
        await(() -> !materials.getChildFragmentManager().getFragments().isEmpty());
        AlertDialog dialog = (AlertDialog) ((ElementActions) materials.getChildFragmentManager().getFragments().get(0)).getDialog();
        // Picks language Greek (id 3) and ascending sort by title.
        choice(dialog.getWindow().getDecorView(), "Greek").performClick();
        choice(dialog.getWindow().getDecorView(), "Title \u2191").performClick();
        // Applying the filter reloads from offset 0 with langId 3 and sort ASC.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "3".equals(lastPage().getRequestUrl().queryParameter("langId")));
        assertEquals("ASC", lastPage().getRequestUrl().queryParameter("sort"));
        assertEquals("0", lastPage().getRequestUrl().queryParameter("offset"));
    }

    @Test
    public void materialOpensInTheWebView() throws Exception {
        // With more false, no second page is asked for.
        Activity_EventCard card = openMaterials(false);

        ((RecyclerView) card.findViewById(R.id.supplementalList)).getChildAt(0).performClick();
        // The tap starts the web view with the first material's url.
        Intent web = shadowOf(card).getNextStartedActivity();
        assertEquals(WebsiteViewLollipop.class.getName(), web.getComponent().getClassName());
        // The url extra is expected with http in place of the https the server sent.
        assertEquals("http://embed.ted.com/talks/fire", web.getStringExtra("url"));
        // The nolecture extra carries the tab's title.
        assertEquals("Supplemental Materials", web.getStringExtra("nolecture"));
    }

    @Test
    public void materialFileDownloadsThroughTheDownloadManager() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_EventCard card = openMaterials(false);
        RecyclerView list = card.findViewById(R.id.supplementalList);
        // The second material has no file fields, so its download area is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.downloadContainer).getVisibility());

        // Tapping the first material's download area starts the download.
        list.getChildAt(0).findViewById(R.id.downloadContainer).performClick();
        DownloadManager downloads = (DownloadManager) card.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The download uses fileUrl, not url or downloadUrl.
        assertEquals(AppUtils.baseUrl + "files/handout.pdf", shadowOf(request).getUri().toString());
        // The saved name is fileName, a dot, then fileType: handout plus pdf gives handout.pdf.
        assertEquals("handout.pdf", shadowOf(request).getDestination().getLastPathSegment());
    }
}
