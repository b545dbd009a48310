/*
 * Tests CurriculumViewModel directly, without any screen: each load method posts a form to one of
 * three endpoints and publishes the parsed reply through its own LiveData. setUp gives the model
 * curriculum 12 and investment id 5 before any load, because the forms carry those ids. result
 * observes a LiveData and waits until its latest value passes a check. For file-style results,
 * loaded's check requires a non-null value that is no longer loading, which skips a loading value
 * published first.
 */
package core.pelviria.curricula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import app.curriculum.CurriculumItem;
import app.curriculum.CurriculumPage;
import app.curriculum.CurriculumProgress;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.Application_Pelviria;
import filters.EventFilterSet;
import filters.FilterGroup;
import miraro.pelviria.LmsServer;
import supplemental.SupplementalItem;

@RunWith(RobolectricTestRunner.class)
public class CurriculumLoadsTest {

    /**
     * Detail, progress and step loads post here.
     */
    static final String CURRICULUM = "/mobile/curriculum.php";
    /**
     * Prerequisite pages and curriculum metrics post here.
     */
    static final String TP_ACTIONS = "/academies/tp/actions.php";
    /**
     * Material filters and supplemental search post here.
     */
    static final String TP_AJAX = "/academies/tp/ajax/actions.php";

    private final LmsServer lms = new LmsServer();
    /**
     * A new model for each test, so no LiveData values carry over.
     */
    private CurriculumViewModel model;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"}}").apply();
        Application_Pelviria.getInstance().clearSessionCache();
        model = new CurriculumViewModel(RuntimeEnvironment.getApplication());
        // Set before any load, since forms send these as curriculumId/tpId and invId.
        model.setCurriculumId(12);
        model.setInvestmentId(5);
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** Observes the LiveData until a value that is done arrives, and returns it. */
    private static <T> T result(LiveData<T> live, Predicate<T> done) throws Exception {
        List<T> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner and also delivers the current value if there is
        // one. The observer is never removed.
        live.observeForever(seen::add);
        // Only the newest value counts, so earlier values that fail the check are ignored.
        LmsServer.await(() -> !seen.isEmpty() && done.test(seen.get(seen.size() - 1)));
        return seen.get(seen.size() - 1);
    }

    private static <T extends FileEntry> T loaded(LiveData<T> live) throws Exception {
        return result(live, value -> value != null && !value.isLoading());
    }

    /** The form that the last request on the path sent. */
    private String form(String path) {
        return lms.last(path).getBody().clone().readUtf8();
    }

    private void assertSent(String path, String... parts) {
        String form = form(path);
        for (String part : parts) assertTrue(form, form.contains(part));
    }

    @Test
    public void otherLoadsPostTheirActions() throws Exception {
        // This one reply also serves loadProgress below, because nothing re-primes the path in
        // between.
        lms.answer(CURRICULUM, "{\"status\":200}");
        model.loadItems();
        assertEquals(200, loaded(model.itemsData).getStatusCode());
        assertSent(CURRICULUM, "action=init", "acadId=7", "curriculumId=12", "invId=5");

        model.loadProgress();
        assertEquals(200, loaded(model.progressData).getStatusCode());
        assertSent(CURRICULUM, "action=get_manage", "curriculumId=12");

        lms.answer(CURRICULUM, "{\"status\":200,\"data\":{\"progressInfo\":{\"progress\":42,\"totalTimeString\":\"0:40:00\"},\"sectionProgress\":75}}");
        model.loadSection(3, 4);
        // Section progress is not a file entry, so the first non-null value is taken.
        CurriculumProgress section = result(model.sectionData, value -> value != null);
        assertEquals(42, section.getProgress(), 0);
        assertEquals(75, section.getSectionProgress(), 0);
        assertSent(CURRICULUM, "action=get_progress_for_course_in_section", "courseId=3", "sectionId=4");

        lms.answer(CURRICULUM, "{\"status\":200,\"data\":{\"progress\":30,\"sections\":[{\"title\":\"Intro\",\"type\":\"Course\"}]}}");
        model.loadBlocks(0, false, 0);
        assertEquals("Intro", loaded(model.blocksData).getSections().get(0).getTitle());
        assertSent(CURRICULUM, "action=get_steps", "offset=0");

        lms.answer(TP_ACTIONS, "{\"status\":200}");
        // Page 0 is sent as offset=0, with page=steps naming the list.
        model.loadPage(0);
        assertEquals(200, loaded(model.pageData).getStatusCode());
        assertSent(TP_ACTIONS, "action=getPrerequisites", "page=steps", "tpId=12", "offset=0");

        // The first argument goes out as limit and the second as page. The reply primed for
        // loadPage is reused.
        model.loadPagedItems(20, 3);
        assertEquals(200, loaded(model.pagedItems).getStatusCode());
        assertSent(TP_ACTIONS, "action=getCurriculumMetrics", "page=3", "limit=20", "tpId=12");

        lms.answer(TP_AJAX, "{\"filters\":{\"items\":{\"show\":true,\"options\":[{\"key\":\"1\",\"title\":\"Week 1\"}]},"
                + "\"languages\":{\"show\":true,\"options\":[{\"key\":\"en\",\"title\":\"English\"}]}}}");
        model.loadFilters();
        EventFilterSet filters = result(model.filtersData, value -> value != null);
        // The reply's language group comes out first, keyed langId, and the items group second,
        // keyed cId.
        assertEquals("langId", ((FilterGroup) filters.getFilters().get(0)).getKey());
        assertEquals("cId", ((FilterGroup) filters.getFilters().get(1)).getKey());
        // The course filter starts at "0", while the request itself asked with cId=-1.
        assertEquals("0", filters.getCourseFilter().getFilters().get("cId"));
        assertSent(TP_AJAX, "action=getMaterialFilters", "type=tp", "cId=-1", "tpId=12");

        lms.answer(TP_AJAX, "{\"status\":200,\"more\":true,\"items\":[{\"title\":\"Checklist\",\"fileName\":\"check.pdf\"}]}");
        HashMap<String, String> chosen = new HashMap<>();
        chosen.put("langId", "en");
        // The chosen filter map is posted as form fields next to the search term, so langId=en
        // appears in the form.
        model.search(chosen, 0, "check");
        app.curriculum.CurriculumListResponse supplemental = loaded(model.searchResults);
        assertTrue(supplemental.isMore());
        assertEquals("Checklist", ((SupplementalItem) supplemental.getItems().get(0)).getTitle());
        assertSent(TP_AJAX, "action=getSupplementalMaterialInfo", "search=check", "langId=en", "tpId=12");
    }

    @Test
    public void laterStepPagesAreAddedToTheEarlierOnes() throws Exception {
        List<CurriculumPage> pages = new ArrayList<>();
        // Records every value published, so the merged page can be read after each load.
        model.blocksData.observeForever(pages::add);
        lms.answer(CURRICULUM, "{\"status\":200,\"data\":{\"sections\":[{\"title\":\"A\"},{\"title\":\"B\"}]}}");
        model.loadBlocks(0, false, 0);
        LmsServer.await(() -> !pages.isEmpty() && pages.get(pages.size() - 1).getSections().size() == 2);

        lms.answer(CURRICULUM, "{\"status\":200,\"data\":{\"sections\":[{\"title\":\"C\"}]}}");
        // A later page (offset 2) merges with the earlier list. The flag and number report the
        // state of the previous last step and are sent as lastBlocked and lastProgress.
        model.loadBlocks(2, true, 50);
        LmsServer.await(() -> pages.get(pages.size() - 1).getSections().size() == 3);
        List<String> titles = new ArrayList<>();
        for (CurriculumItem item : pages.get(pages.size() - 1).getSections()) titles.add(item.getTitle());
        assertEquals(List.of("A", "B", "C"), titles);
        assertSent(CURRICULUM, "offset=2", "lastBlocked=true", "lastProgress=50");

        // A new list from the start replaces what was merged.
        lms.answer(CURRICULUM, "{\"status\":200,\"data\":{\"sections\":[{\"title\":\"D\"}]}}");
        // Offset 0 without a previous step starts a new list, which replaces the merged A, B, C.
        model.loadBlocks(0, false, 0);
        LmsServer.await(() -> pages.get(pages.size() - 1).getSections().size() == 1);
        assertEquals("D", pages.get(pages.size() - 1).getSections().get(0).getTitle());
    }
}
