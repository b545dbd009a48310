/*
 * Exercises the screens that receive links from emails and notifications: each reads ids from the
 * link, may ask the LMS server for data or permission, then starts its target and finishes, or
 * shows a dialog or toast when refused. open builds a screen from an intent or a path on LINK, and
 * follow waits for it to finish and returns what it started. setUp signs user 42 in to academy 7,
 * whose home options the ACADEMY JSON spells out. The tests cover manifest routing, academy lookup
 * by domain, links for another academy, signed-out links kept and resumed after sign-in, and SSO
 * academies.
 */
package miraro.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import core.pelviria.events.eventCard.Activity_EventCard;
import core.pelviria.utils.AppUtils;
import core.schoox.Activity_Home;
import core.schoox.announcements.Activity_Announcement;
import core.schoox.credits.admin_user_list_requests.Activity_SelectMember;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.dashboard.employees.course.Activity_CourseDashboardMembersListing;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumDashboardMembersListing;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboardMembersListing;
import core.schoox.emails.Activity_EmailAcademyBadges;
import core.schoox.emails.Activity_EmailAnnouncements;
import core.schoox.emails.Activity_EmailBase;
import core.schoox.emails.Activity_EmailCoachingCard;
import core.schoox.emails.Activity_EmailConfirm;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCourseDashboard;
import core.schoox.emails.Activity_EmailCourses;
import core.schoox.emails.Activity_EmailCreditsPendingRequests;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.emails.Activity_EmailEvent;
import core.schoox.emails.Activity_EmailGroups;
import core.schoox.emails.Activity_EmailHomeMenuOptions;
import core.schoox.emails.Activity_EmailJobTraining;
import core.schoox.emails.Activity_EmailJoinAcademy;
import core.schoox.emails.Activity_EmailLeaderboardDashboard;
import core.schoox.emails.Activity_JoinAcademy;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.login.Activity_ConfirmUser;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.profile.Activity_SystemBadges;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EmailLinksTest {

    /** Academy 7 offers every home screen but the feeds and the leaderboard; the user administers it. */
    private static final String ACADEMY = "{\"id\":7,\"name\":\"Harbor Academy\",\"isAdmin\":true,\"coursesEnabled\":true,"
            + "\"trainingCoursesEnabled\":true,\"curriculaEnabled\":true,\"groupsEnabled\":true,\"homePageEnabled\":true,"
            + "\"myDashboardEnabled\":true,\"feedsEnabled\":false,\"leaderboardEnabled\":false}";
    private static final String LINK = "https://app.lms.example";

    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // User 42 and academy 7 are the values later compared with extras and query parameters.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("userid", "42").putString("jwttoken", "t1")
                .putString("newAcademiesJson", "{\"academy\":" + ACADEMY + ",\"academiesList\":[" + ACADEMY + "],"
                        + "\"language_code\":\"en_US\",\"translations\":{}}").apply();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
        // A link opened signed out stays kept for the next sign-in in this process: empty it, so other tests' sign-ins go home.
        AppUtils.takeRetryLink(RuntimeEnvironment.getApplication());
    }

    private <T extends Activity_EmailBase> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private <T extends Activity_EmailBase> T open(Class<T> type, String path) {
        // The path is appended to the https origin and delivered as a VIEW intent.
        return open(type, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + path)));
    }

    /** Opens the link and returns the screen it leads to. */
    private Intent follow(Class<? extends Activity_EmailBase> type, String path) throws Exception {
        Activity email = open(type, path);
        // Forwarding waits on asynchronous answers, so the screen's finishing marks that its
        // target has started.
        LmsServer.await(email::isFinishing);
        return shadowOf(email).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> target, Intent opened) {
        assertEquals(target.getName(), opened.getComponent().getClassName());
    }

    private static String dialogMessage(Activity_EmailBase activity, String tag) throws Exception {
        // Refusal dialogs are added after the asynchronous answer, so this waits until the
        // fragment with the tag exists.
        LmsServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String toast() throws Exception {
        // Toasts also follow asynchronous answers, so this waits until one has been shown.
        LmsServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void linksResolveToTheirOneScreen() {
        String[][] links = {{"/academy/harbor/card/12", Activity_EmailCoachingCard.class.getName()},
                {"/coaching/card/12", Activity_EmailCoachingCard.class.getName()},
                {"/academies/panel/dashboard2/training/training.php?acadId=7&jid=5&jtType=1", Activity_EmailJobTraining.class.getName()},
                {"/academies/courses?acadId=7", Activity_EmailHomeMenuOptions.class.getName()}};
        for (String[] link : links) {
            // Asks the package manager which activities accept the link as a browsable VIEW
            // intent; exactly one match shows that the manifest's intent filters route that path
            // to a single screen.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + link[0])).addCategory(Intent.CATEGORY_BROWSABLE), 0);
            assertEquals(link[0], 1, found.size());
            assertEquals(link[1], found.get(0).activityInfo.name);
        }
    }

    @Test
    public void linksWithTheirIdsOpenTheirScreens() throws Exception {
        Intent badges = follow(Activity_EmailAcademyBadges.class, "/academy_badges?acadId=7");
        assertOpens(Activity_SystemBadges.class, badges);
        // The user id comes from prefs and the academy from the link; the games flag is set to
        // true.
        assertEquals(42L, badges.getLongExtra("userId", 0));
        assertEquals(7L, badges.getLongExtra("acadId", 0));
        assertEquals(true, badges.getBooleanExtra("games", false));

        // The tpId parameter becomes the curriculum's id extra.
        Intent curriculum = follow(Activity_EmailCurriculum.class, "/curriculum?source=email&acadId=7&tpId=12");
        assertOpens(Activity_CurriculumCardNew.class, curriculum);
        assertEquals(12L, curriculum.getLongExtra("id", 0));

        // This intent carries the extras directly instead of a link, as when a link is retried.
        Intent resumed = new Intent(RuntimeEnvironment.getApplication(), Activity_EmailLeaderboardDashboard.class)
                .putExtra("leaderboardId", 3L).putExtra("userId", 42L).putExtra("academyId", 7).putExtra("type", "weekly");
        Activity_EmailLeaderboardDashboard email = open(Activity_EmailLeaderboardDashboard.class, resumed);
        // The leaderboard screen has started by the time setup() returns, so no wait is needed.
        Intent leaderboard = shadowOf(email).getNextStartedActivity();
        assertOpens(Activity_LeaderboardDashboard.class, leaderboard);
        assertEquals(3L, leaderboard.getLongExtra("leaderboardId", 0));
        // The int academy 7 arrives as the long academyId inside the state.
        Activity_LeaderboardDashboard.LeaderboardState state = (Activity_LeaderboardDashboard.LeaderboardState) leaderboard.getSerializableExtra("state");
        assertEquals(7L, state.academyId);
        assertEquals(42L, state.userId);
        assertEquals("weekly", state.type);
    }

    @Test
    public void academyDomainLinksLookUpTheAcademyFirst() throws Exception {
        // Domain links first look the academy up by its domain through this answer.
        lms.answer("/api/v2/academies", "{\"_embedded\":{\"academies\":[{\"id\":7,\"domain\":\"harbor\"}]}}");
        String[][] links = {{"/academy/harbor/courses", "courses"}, {"/academy/harbor/groups", "groups"}};
        for (String[] link : links) {
            // The second column picks which email screen receives the link.
            Intent home = follow(link[1].equals("courses") ? Activity_EmailCourses.class : Activity_EmailGroups.class, link[0]);
            assertOpens(Activity_Home.class, home);
            assertEquals(link[1], home.getStringExtra("initialScreen"));
            assertEquals("harbor", lms.last("/api/v2/academies").getRequestUrl().queryParameter("domain"));
        }
        Intent curriculum = follow(Activity_EmailCurriculum.class, "/curriculum/academy/harbor/card/12");
        assertOpens(Activity_CurriculumCardNew.class, curriculum);
        assertEquals(12L, curriculum.getLongExtra("id", 0));
        // Three requests for three domain links mean each looked the academy up once and sent
        // nothing else.
        assertEquals(3, lms.received.size());
    }

    @Test
    public void announcementLinkLoadsTheAnnouncementOpensItAndMarksItsNotification() throws Exception {
        lms.answer("/mobile/announcements.php?action=getAnnouncement", "{\"id\":4,\"title\":\"Welcome\"}");
        // notificationId n1 is marked through the notifications request after the announcement has
        // opened.
        Intent opened = follow(Activity_EmailAnnouncements.class, "/announcements?acadId=7&announcementId=4&notificationId=n1");

        HttpUrl sent = lms.last("/mobile/announcements.php").getRequestUrl();
        assertEquals("4", sent.queryParameter("announcementId"));
        assertEquals("7", sent.queryParameter("acadId"));
        assertOpens(Activity_Announcement.class, opened);
        assertNotNull(opened.getSerializableExtra("announcement"));
        // The announcement screen opens on tab 1.
        assertEquals(1, opened.getIntExtra("tab", 0));
        // The notification request is sent after forwarding, so it is awaited on its own.
        LmsServer.await(() -> lms.last("/mobile/notifications.php") != null);
        assertEquals("n1", lms.last("/mobile/notifications.php").getRequestUrl().queryParameter("notification_id"));
    }

    @Test
    public void confirmLinkConfirmsTheUserWithoutSigningTheRequest() throws Exception {
        lms.answer("/mobile/confirm.php?action=confirm_user", "{\"message\":\"User confirmed\"}");
        // The encoded "h%2B1" reaches the server as "h+1", and the encoded email as a plain
        // address.
        Intent opened = follow(Activity_EmailConfirm.class, "/confirm?hash=h%2B1&email=ann%40example.com&userId=42&acadId=7");

        assertOpens(Activity_ConfirmUser.class, opened);
        RecordedRequest sent = lms.last("/mobile/confirm.php");
        assertEquals("h+1", sent.getRequestUrl().queryParameter("hash"));
        assertEquals("ann@example.com", sent.getRequestUrl().queryParameter("email"));
        assertEquals("42", sent.getRequestUrl().queryParameter("userId"));
        // The confirm request goes out with no Authorization header.
        assertNull(sent.getHeader("Authorization"));
    }

    @Test
    public void dashboardLinksOpenTheDashboardThatTheServerAllows() throws Exception {
        // Each row holds the link, the dashboard kind used in the permission action, the id extra
        // and the name extra.
        String[][] links = {
                {"/course_dashboard?course_id=3&acadId=7&couponCode=SPRING", "course", "courseId", "courseName"},
                {"/course_dashboard?exam_id=4&acadId=7", "exam", "examId", "examName"},
                {"/course_dashboard?curriculumId=5&acadId=7", "curriculum", "curriculumId", "curriculumName"}};
        Class<?>[] targets = {Activity_CourseDashboardMembersListing.class, Activity_ExamsDashboardMembersListing.class,
                Activity_CurriculumDashboardMembersListing.class};
        for (int i = 0; i < links.length; i++) {
            // Each kind gets a distinct title, "Safety 0" to "Safety 2", so the name extra can be
            // matched to its link.
            lms.answer("/mobile/dashboard.php?action=check_permission_" + links[i][1] + "_dashboard", "{\"data\":{\"title\":\"Safety " + i + "\"}}");
            Intent opened = follow(Activity_EmailCourseDashboard.class, links[i][0]);
            assertOpens(targets[i], opened);
            // The ids in the links are 3, 4 and 5, so each equals 3 plus the row index.
            assertEquals(3 + i, opened.getIntExtra(links[i][2], 0));
            assertEquals("Safety " + i, opened.getStringExtra(links[i][3]));
        }
        // The first recorded request is the course permission check, which also carries the coupon
        // code.
        HttpUrl course = lms.received.get(0).getRequestUrl();
        assertEquals("3", course.queryParameter("courseId"));
        assertEquals("SPRING", course.queryParameter("couponCode"));
        // The curriculum link's curriculumId is sent as tpId.
        assertEquals("5", lms.last("/mobile/dashboard.php").getRequestUrl().queryParameter("tpId"));
    }

    @Test
    public void creditRequestsLinkOpensTheMembersWhenTheMenuAllows() throws Exception {
        // Status 1 with hasAccess true lets the members screen open.
        lms.answer("/mobile/login.php?action=get_academy_administration_menu", "{\"status\":1,\"hasAccess\":true}");
        Intent opened = follow(Activity_EmailCreditsPendingRequests.class, "/credits_requests?acadId=7");

        assertEquals("7", lms.last("/mobile/login.php").getRequestUrl().queryParameter("acadId"));
        assertOpens(Activity_SelectMember.class, opened);
        // The academy id is passed as a Serializable long, not as an int.
        assertEquals(7L, opened.getSerializableExtra("acadId"));
    }

    @Test
    public void eventLinksOpenTheEventCardOrTheBundle() throws Exception {
        lms.answer("/mobile/events.php?action=getBasicInfo", "{\"event\":{\"type\":\"ilt_event\",\"title\":\"Forklift day\",\"list\":[]}}");
        // The virtual event path makes the request ask for type vc_event, even though the answer
        // says ilt_event; the card opens with event type 0.
        Intent card = follow(Activity_EmailEvent.class, "/events/virtual/event.php?eventId=5&acadId=7");
        assertEquals("vc_event", lms.last("/mobile/events.php").getRequestUrl().queryParameter("type"));
        assertOpens(Activity_EventCard.class, card);
        assertEquals(5L, card.getLongExtra("eventId", 0));
        assertEquals(0, card.getIntExtra("eventType", -1));

        lms.answer("/mobile/events.php?action=get_bundle_landing_page", "{\"masterId\":6,\"events\":[]}");
        // The bundle path sends its eventId as masterId with type ilt_event, and the bundle opens
        // at sequential index 0.
        Intent bundle = follow(Activity_EmailEvent.class, "/events/bundle.php?eventId=6");
        HttpUrl sent = lms.last("/mobile/events.php").getRequestUrl();
        assertEquals("6", sent.queryParameter("masterId"));
        assertEquals("ilt_event", sent.queryParameter("type"));
        assertOpens(Activity_EventBundle.class, bundle);
        assertEquals(6L, bundle.getLongExtra("master_id", 0));
        assertEquals(0, bundle.getIntExtra("sequential_index", -1));
    }

    @Test
    public void homeMenuLinksOpenTheScreensThatTheAcademyOffers() throws Exception {
        // Each path maps to a home screen name; both "?mine=1" and the "my" library path lead to
        // training_courses.
        String[][] links = {{"/academies/courses", "courses"}, {"/academies/courses?mine=1", "training_courses"},
                {"/academies/tp", "curricula"}, {"/academies/groups", "groups"}, {"/academies/home", "home_page"},
                {"/academies/panel/dashboard2/employee/training", "my_dashboard"},
                {"/academies/panel/reporting-engine/list", "admin"}, {"/courses/library/my", "training_courses"}};
        for (String[] link : links) {
            // acadId=7 is joined with "&" or "?" depending on whether the path already has a
            // query.
            Intent home = follow(Activity_EmailHomeMenuOptions.class, link[0] + (link[0].contains("?") ? "&" : "?") + "acadId=7");
            assertOpens(Activity_Home.class, home);
            assertEquals(link[0], link[1], home.getStringExtra("initialScreen"));
        }

        lms.answer("/mobile/login.php?action=get_academy_administration_menu", "{\"status\":1,\"canAccessDashboards\":true}");
        // With no acadId in the link, the current academy 7 is used for the menu request, and
        // canAccessDashboards leads to the employees dashboard.
        Intent dashboard = follow(Activity_EmailHomeMenuOptions.class, "/academies/panel/index.php");
        assertEquals("employees_dashboard", dashboard.getStringExtra("initialScreen"));
        assertEquals("7", lms.last("/mobile/login.php").getRequestUrl().queryParameter("acadId"));
        // Building the home screen from that intent shows the stored academy's name in the action
        // bar.
        Activity_Home shown = Robolectric.buildActivity(Activity_Home.class, dashboard).setup().get();
        assertEquals("Harbor Academy", shown.getSupportActionBar().getTitle().toString());

        // Feeds are disabled for academy 7, so this link shows a toast and opens nothing.
        Activity_EmailHomeMenuOptions feeds = open(Activity_EmailHomeMenuOptions.class, "/academies/wall");
        assertEquals("Something unexpected happened", toast());
        assertNull(shadowOf(feeds).getNextStartedActivity());
        // The leaderboard is disabled too; this link opens nothing and leaves the screen open.
        Activity_EmailHomeMenuOptions leaderboard = open(Activity_EmailHomeMenuOptions.class, "/gamification/leaderboard");
        assertNull(shadowOf(leaderboard).getNextStartedActivity());
        assertFalse(leaderboard.isFinishing());
    }

    @Test
    public void joinLinkOfTheSignedInUserOpensTheInvitation() throws Exception {
        // The invitation is valid and belongs to user 42, the signed-in user, so the invitation
        // screen opens.
        lms.answer("/mobile.php?action=verify_join_invitation", "{\"is_valid\":true,\"user_id\":42}");
        Intent opened = follow(Activity_EmailJoinAcademy.class, "/join_academy?linker=L1&email_signup=ann@example.com&acadId=9&yammer=0");

        HttpUrl sent = lms.last("/mobile.php").getRequestUrl();
        assertEquals("L1", sent.queryParameter("linker"));
        // The email_signup parameter is sent as email.
        assertEquals("ann@example.com", sent.queryParameter("email"));
        assertOpens(Activity_JoinAcademy.class, opened);
        // Academy 9 from the link is passed on as the string extra acad_id.
        assertEquals("9", opened.getStringExtra("acad_id"));
        assertEquals("L1", opened.getStringExtra("linker"));
    }

    @Test
    public void linksThatTheServerRefusesExplainWhy() throws Exception {
        lms.answer("/mobile/announcements.php?action=getAnnouncement", "{\"error\":\"Not allowed\"}");
        Activity_EmailBase announcement = open(Activity_EmailAnnouncements.class, "/announcements?acadId=7&announcementId=4");
        // An error in the announcement answer gets the no-access dialog.
        assertEquals("You have no access to this announcement", dialogMessage(announcement, "errorDialog"));

        lms.answer("/mobile/login.php?action=get_academy_administration_menu", "{\"status\":1,\"hasAccess\":false}");
        Activity_EmailBase credits = open(Activity_EmailCreditsPendingRequests.class, "/credits_requests?acadId=7");
        // hasAccess false gets the not-available dialog.
        assertEquals("This page is not available to you. You will be directed to the home page", dialogMessage(credits, "errorDialog"));

        lms.answer("/mobile.php?action=verify_join_invitation", "{\"is_valid\":false}");
        Activity_EmailBase join = open(Activity_EmailJoinAcademy.class, "/join_academy?linker=L1&email_signup=ann@example.com&acadId=9");
        // is_valid false gets the invalid-invitation dialog.
        assertEquals("This is an invalid invitation. Please contact your employer", dialogMessage(join, "errorDialog"));

        lms.answer("/mobile/dashboard.php?action=check_permission_course_dashboard", "{\"data\":{\"error\":\"denied\"}}");
        Activity_EmailBase dashboard = open(Activity_EmailCourseDashboard.class, "/course_dashboard?course_id=3&acadId=7");
        // A refused dashboard is reported with a toast rather than a dialog.
        assertEquals("No access", toast());
        for (Activity_EmailBase refused : new Activity_EmailBase[]{announcement, credits, join, dashboard}) {
            assertNull(shadowOf(refused).getNextStartedActivity());
        }
    }

    @Test
    public void aLinkOfAnotherAcademyOffersItsSignInAndASignedOutLinkOpensLogin() throws Exception {
        // Academy 9 is not the signed-in academy 7, so the screen offers a sign-in to it.
        Activity_EmailBase other = open(Activity_EmailAcademyBadges.class, "/academy_badges?acadId=9");
        dialogMessage(other, "wrongAcademyDialog");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) other.getSupportFragmentManager().findFragmentByTag("wrongAcademyDialog")).getDialog();
        // The positive button starts the logging-in screen for academy 9.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(other).getNextStartedActivity();
        assertOpens(Activity_LoggingIn.class, login);
        assertEquals(9, login.getIntExtra("academyId", 0));

        // Removing the user id is enough for the screens to treat the user as signed out.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().remove("userid").apply();
        Activity_EmailBase signedOut = open(Activity_EmailConfirm.class, "/confirm?hash=h1&email=ann%40example.com&userId=42");
        assertOpens(Activity_UKGReadyLogin.class, shadowOf(signedOut).getNextStartedActivity());
        // Even a link marked as a retry goes to the login screen while signed out.
        Activity_EmailBase resumedSignedOut = open(Activity_EmailCourses.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_EmailCourses.class).putExtra("retry", true));
        assertOpens(Activity_UKGReadyLogin.class, shadowOf(resumedSignedOut).getNextStartedActivity());
        // None of the signed-out or wrong-academy cases sent a request.
        assertEquals(0, lms.received.size());
    }

    @Test
    public void aLinkOpenedSignedOutResumesAfterSignIn() throws Exception {
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().remove("userid").apply();
        // The signed-out link is kept so it can be opened again after sign-in.
        Activity_EmailBase signedOut = open(Activity_EmailCourseCard.class, "/course_card?cid=12");
        assertOpens(Activity_UKGReadyLogin.class, shadowOf(signedOut).getNextStartedActivity());

        // These answers let Start.signIn complete a token sign-in, identify user 42 and load
        // academy 7.
        lms.answer("/", "{\"token\":\"t2\",\"refresh_token\":\"r2\"}").answer("/api/v2/auth/me", "{\"id\":42}")
                .answer("/mobile/login.php?action=get_academies", "{\"academy\":" + ACADEMY + ",\"academiesList\":[" + ACADEMY + "]}");
        Activity resumed = Start.signIn("ann@example.com", "secret1");
        // Sign-in resumes the kept link instead of going home, and the course request then carries
        // course 12 and academy 7.
        assertEquals(Activity_EmailCourseCard.class, resumed.getClass());
        LmsServer.await(() -> lms.last("/mobile/course_card.php") != null);
        HttpUrl sent = lms.last("/mobile/course_card.php").getRequestUrl();
        assertEquals("12", sent.queryParameter("courseId"));
        assertEquals("7", sent.queryParameter("acadId"));
    }

    @Test
    public void aSignedOutLinkOfAnSsoAcademySignsInAtItsSamlAddressOrOpensLogin() throws Exception {
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().remove("userid").apply();
        // Academy 51 has a SAML address, so a signed-out link for it signs in there.
        lms.answer("/api/v2/saml/id/51", "{\"urls\":[\"https://idp.example/start\"]}");
        Intent saml = follow(Activity_EmailAcademyBadges.class, "/academy_badges?acadId=51");
        assertOpens(Activity_AppToAppSaml.class, saml);
        WebView web = Robolectric.buildActivity(Activity_AppToAppSaml.class, saml).setup().get().findViewById(R.id.web);
        assertEquals("https://idp.example/start", shadowOf(web).getLastLoadedUrl());
        // takeRetryLink returns the kept link, here the badges link for academy 51, and empties
        // it.
        Intent kept = AppUtils.takeRetryLink(RuntimeEnvironment.getApplication());
        assertOpens(Activity_EmailAcademyBadges.class, kept);
        assertEquals(51, kept.getIntExtra("acadId", 0));

        // An empty urls list means the domain has no SSO, so the login screen opens.
        lms.answer("/api/v2/saml/domain/northwind", "{\"urls\":[]}");
        Activity_EmailBase noSso = open(Activity_EmailCourses.class, "/academy/northwind/courses");
        // peek leaves the started intent in place, so the following get still returns it.
        LmsServer.await(() -> shadowOf(noSso).peekNextStartedActivity() != null);
        assertOpens(Activity_UKGReadyLogin.class, shadowOf(noSso).getNextStartedActivity());
    }
}
