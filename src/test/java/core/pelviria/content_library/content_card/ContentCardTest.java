/*
 * Opens the content card for element 51 against a test server and exercises what the card shows
 * and sends: the detail load, the favourite toggle, rating, link copy, comments, shares to
 * destinations and delete. setUp writes prefs with user 42 and academy 7, whose id appears as
 * acad_id in the favourite request. open() returns the Robolectric controller rather than the
 * activity, so a test can recreate the card first. Most steps tap a view by its resource id and
 * then use LmsServer.await for a request or a view change, instead of assuming that the reply was
 * already handled.
 */
package core.pelviria.content_library.content_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import categories.ContentItem;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class ContentCardTest {

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("newAcademiesJson",
                "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"libraryEnabled\":true}}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    private static ActivityController<Activity_ContentCard> open() {
        // The intent carries only the id and name, and the rest of the card comes from the
        // get_elements reply.
        ContentItem element = new ContentItem();
        element.setId(51);
        element.setName("Safe lifting");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ContentCard.class).putExtra("content", element);
        // setup() brings the activity to resumed, and returning the controller lets a caller call
        // recreate() before get().
        return Robolectric.buildActivity(Activity_ContentCard.class, intent).setup();
    }

    private static String text(Activity_ContentCard card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardShowsItsElementAndSendsFavouriteRatingCommentShareAndDelete() throws Exception {
        // The reply values map to views: views 12 to ai, fileTypeName PDF (not fileType) to Kh,
        // the description to Sg and rating 3.5 to Hg.
        lms.answer("/library/ajax/v2/get_elements.php", "{\"items\":[{\"id\":51,\"name\":\"Safe lifting\",\"description\":\"Five rules\","
                + "\"fileTypeName\":\"PDF\",\"fileType\":\"pdf\",\"views\":12,\"ratable\":true,\"rating\":3.5,\"favoriteEnabled\":true,"
                + "\"permanentLink\":\"https://app.lms.example/l/51\",\"isOwner\":true}]}");
        lms.answer("/library/ajax/v2/actions.php?action=toggleFavorite", "{\"status\":200,\"isFavorite\":true}");
        lms.answer("/library/ajax/v2/set_rating.php", "{\"status\":200,\"rating\":4.5}");
        lms.answer("/library/ajax/v2/add_comment.php", "{\"status\":200}");
        lms.answer("/ajax/uploader/mobile/actions.php", "{\"status\":200,\"data\":{\"save\":true}}");
        lms.answer("/library/ajax/v2/delete_elements.php", "{\"message\":\"Deleted\"}");
        Activity_ContentCard card = open().get();
        // sE turning visible is the sign that the details were loaded.
        LmsServer.await(() -> card.findViewById(R.id.sE).getVisibility() == View.VISIBLE);
        assertEquals("51", lms.last("/library/ajax/v2/get_elements.php").getRequestUrl().queryParameter("id"));
        assertEquals("12", text(card, R.id.ai));
        assertEquals("PDF", text(card, R.id.Kh));
        assertEquals("Five rules", text(card, R.id.Sg));
        assertEquals("3.5", text(card, R.id.Hg));

        card.findViewById(R.id.dh).performClick();
        LmsServer.await(() -> lms.last("/library/ajax/v2/actions.php") != null);
        HttpUrl favourite = lms.last("/library/ajax/v2/actions.php").getRequestUrl();
        assertEquals("7", favourite.queryParameter("acad_id"));
        assertEquals("true", favourite.queryParameter("isFavorite"));
        // After the favourite reply the background of dh becomes i8, and no toast appears, which
        // marks a successful toggle.
        LmsServer.await(() -> shadowOf(card.findViewById(R.id.dh).getBackground()).getCreatedFromResId() == R.drawable.i8);
        assertNull(ShadowToast.getTextOfLatestToast());

        // With Wh and Rh tapped, the request carries rating 4 while the shown value becomes 4.5,
        // so the card displays the rating from the reply, not the tapped one.
        card.findViewById(R.id.Wh).performClick();
        card.findViewById(R.id.Rh).performClick();
        LmsServer.await(() -> text(card, R.id.Hg).equals("4.5"));
        assertEquals("4", lms.last("/library/ajax/v2/set_rating.php").getRequestUrl().queryParameter("rating"));

        // ph puts the permanentLink from the loaded reply on the clipboard.
        card.findViewById(R.id.ph).performClick();
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://app.lms.example/l/51", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Comments and shares to destinations are the view model's public calls.
        ContentCardViewModel viewModel = new androidx.lifecycle.ViewModelProvider(card).get(ContentCardViewModel.class);
        // The view model comes from a provider scoped to the card, and each live value gets an
        // observer tied to the card before the calls are made.
        viewModel.liveCommentPost.observe(card, item -> { });
        viewModel.liveAddToDestinations.observe(card, item -> { });
        viewModel.postComment("Useful");
        viewModel.addToDestinations(7, new ArrayList<>(List.of(12, 40)), 51);
        // Both requests are awaited together, since either may reach the server first.
        LmsServer.await(() -> lms.last("/library/ajax/v2/add_comment.php") != null && lms.last("/ajax/uploader/mobile/actions.php") != null);
        assertEquals("Useful", lms.last("/library/ajax/v2/add_comment.php").getRequestUrl().queryParameter("comment"));
        // The & must arrive inside the one comment value, so it has to be encoded, and the wait
        // compares the decoded parameter.
        viewModel.postComment("Clear & short");
        LmsServer.await(() -> "Clear & short".equals(lms.last("/library/ajax/v2/add_comment.php").getRequestUrl().queryParameter("comment")));
        // The destinations share goes as a JSON body, not as query fields, and categoryIdsToAddTo
        // holds 12 and 40 from the list passed in.
        JSONObject share = new JSONObject(lms.last("/ajax/uploader/mobile/actions.php").getBody().readUtf8());
        assertEquals("shareLibraryItemToMultipleUploaderDestinations", share.getString("action"));
        assertEquals("[12,40]", share.getJSONArray("categoryIdsToAddTo").toString());

        // Ng deletes the element: the card finishes and the toast shows the message from the
        // reply.
        card.findViewById(R.id.Ng).performClick();
        LmsServer.await(card::isFinishing);
        assertEquals("51", lms.last("/library/ajax/v2/delete_elements.php").getRequestUrl().queryParameter("element_ids[]"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadHidesTheDetailsAndSaysSo() throws Exception {
        // A 500 reply makes the load fail, so the card shows the general failure toast and keeps
        // the details hidden.
        lms.answer("/library/ajax/v2/get_elements.php", 500, "Server error");
        Activity_ContentCard card = open().get();
        LmsServer.await(() -> "Communication with server failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.sE).getVisibility());
    }

    @Test
    public void deleteWorksOnACardRecreatedByTheSystem() throws Exception {
        lms.answer("/library/ajax/v2/get_elements.php", "{\"items\":[{\"id\":51,\"name\":\"Safe lifting\",\"isOwner\":true}]}");
        lms.answer("/library/ajax/v2/delete_elements.php", "{\"message\":\"Deleted\"}");
        // recreate() destroys and rebuilds the activity before get(), so delete is tried on the
        // rebuilt card.
        Activity_ContentCard card = open().recreate().get();
        // The reply marks the user as owner, and the test waits for Ng to show after the load.
        LmsServer.await(() -> card.findViewById(R.id.Ng).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.Ng).performClick();
        LmsServer.await(card::isFinishing);
    }
}
