/*
 * Tests the support screens against a local mock LMS server that is started before each test and
 * stopped after it. The help screen builds its topic list from academy JSON stored in preferences.
 * A link topic opens a browser intent, and the contact topic opens Activity_ContactSupport with
 * the academy's contact form. The other tests drive that contact screen directly: they pick a
 * subject, check validation, attach a file, and read the JSON ticket posted to /api/v2/tickets.
 * Each send test waits until the screen finishes before it reads the recorded request.
 */
package core.pelviria.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.Application_Pelviria;
import miraro.pelviria.Activity_UKGReadyLogin;
import miraro.pelviria.LmsServer;
import miraro.pelviria.R;
import tickets.ContactForm;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Contact form JSON with two subjects. Its prefilled name, email and subject key "billing" are
     * what the tests expect to see on screen and in the sent ticket, unless a test changes them.
     */
    static final String FORM = "{\"title\":\"Write to us\",\"type\":\"form\",\"description\":\"We answer within a day.\","
            + "\"hasAttachments\":true,\"subjects\":[{\"key\":\"billing\",\"label\":\"Billing\"},{\"key\":\"tech\",\"label\":\"Technical\"}],"
            + "\"name\":\"Ann Lee\",\"email\":\"ann@example.com\",\"subject\":\"billing\"}";
    /**
     * Academy data in the shape stored under "newAcademiesJson". Its help session has a link topic
     * with url "/faq" and a contact_support topic, and it embeds FORM as the contact form, so the
     * contact intent carries a form titled "Write to us".
     */
    static final String ACADEMIES = "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\",\"session\":{\"help\":{\"title\":\"Need help?\","
            + "\"topics\":[{\"title\":\"FAQ\",\"subtitle\":\"Common questions\",\"url\":\"/faq\",\"type\":\"link\"},"
            + "{\"title\":\"Contact us\",\"subtitle\":\"Write to support\",\"url\":\"\",\"type\":\"contact_support\"}]},"
            + "\"contactForm\":" + FORM + "}},\"academiesList\":[]}";

    /**
     * JUnit builds a new test object for each test method, so every test gets its own server, with
     * no canned answers or recorded requests left over from another test.
     */
    private final LmsServer lms = new LmsServer();

    @Before
    public void setUp() throws Exception {
        lms.start();
    }

    @After
    public void tearDown() throws Exception {
        lms.stop();
    }

    /** The contact form as Activity_Help opens it. */
    private Activity_ContactSupport openContactSupport() throws Exception {
        // These are the same extras that helpListsTheTopicsAndOpensThem asserts on the help
        // screen's contact intent, so this screen starts as if it had been opened from Help for
        // academy 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ContactSupport.class)
                .putExtra("origin", "Help").putExtra("academy_id", 7L).putExtra("contactSupportFormTitle", "Write to support")
                .putExtra("contactSupportForm", ContactForm.fromJson(new JSONObject(FORM)));
        // setup() runs the activity through create, start and resume, so its views are laid out
        // before the test looks them up.
        return Robolectric.buildActivity(Activity_ContactSupport.class, intent).setup().get();
    }

    /**
     * Returns the on-screen child at that position of the RecyclerView with id list. It returns
     * null when fewer rows are laid out, and the attachment test's await checks for that null.
     */
    private static View row(Activity activity, int list, int index) {
        return ((RecyclerView) activity.findViewById(list)).getChildAt(index);
    }

    @Test
    public void helpListsTheTopicsAndOpensThem() {
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("newAcademiesJson", ACADEMIES).commit();
        // Cleared after the store, so the help screen reads the JSON just written and not a
        // session cached earlier.
        Application_Pelviria.getInstance().clearSessionCache();
        Activity_Help help = Robolectric.buildActivity(Activity_Help.class,
                new Intent().putExtra("origin", "Help")).setup().get();

        assertEquals("Need help?", help.getSupportActionBar().getTitle().toString());
        assertEquals("FAQ", ((TextView) row(help, R.id.help_list, 0).findViewById(R.id.topic_title)).getText().toString());
        // The link topic's url "/faq" is expected to open as ACTION_VIEW on AppUtils.baseUrl +
        // "faq/": the leading slash is dropped and a trailing one is added.
        row(help, R.id.help_list, 0).findViewById(R.id.topic_layout).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AppUtils.baseUrl + "faq/", page.getDataString());

        // The second row is the contact_support topic. Tapping it starts the contact screen
        // instead of a browser.
        row(help, R.id.help_list, 1).findViewById(R.id.topic_layout).performClick();
        Intent contact = shadowOf(help).getNextStartedActivity();
        assertEquals(Activity_ContactSupport.class.getName(), contact.getComponent().getClassName());
        assertEquals(7L, contact.getLongExtra("academy_id", 0));
        assertEquals("Write to support", contact.getStringExtra("contactSupportFormTitle"));
        assertEquals("Write to us", ((ContactForm) contact.getSerializableExtra("contactSupportForm")).getTitle());
    }

    @Test
    public void sentFormFilesTheTicketAndCloses() throws Exception {
        // Canned reply for the ticket post, so the send can succeed and the screen can close.
        lms.answer("/api/v2/tickets", "{\"id\":501}");
        Activity_ContactSupport screen = openContactSupport();
        TextView subject = screen.findViewById(R.id.subject_value);
        // The form's subject key "billing" is shown as its label "Billing".
        assertEquals("Billing", subject.getText().toString());
        subject.performClick();
        // Runs pending main-looper work so the subject sheet fragment is added. Its child 1 is the
        // second subject, "Technical".
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup sheet = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView();
        sheet.getChildAt(1).performClick();
        assertEquals("Technical", subject.getText().toString());
        ((EditText) screen.findViewById(R.id.message_input)).setText("My app login fails.");
        screen.findViewById(R.id.send_button).performClick();
        // The screen finishes only after a send, so once this returns the ticket request has been
        // recorded.
        LmsServer.await(screen::isFinishing);

        JSONObject ticket = new JSONObject(lms.last("/api/v2/tickets").getBody().readUtf8());
        // Name and email were never typed. They come from the form's prefilled values.
        assertEquals("Ann Lee", ticket.getString("name"));
        assertEquals("ann@example.com", ticket.getString("email"));
        assertEquals("tech", ticket.getString("subject"));
        assertEquals("My app login fails.", ticket.getString("message"));
        assertEquals("Help", ticket.getString("origin"));
        assertEquals(7, ticket.getLong("academyId"));
        // With nothing attached, the ticket still carries "attachment", as an empty string.
        assertEquals("", ticket.getString("attachment"));
    }

    @Test
    public void loginScreenSupportSendsTheLoginForm() throws Exception {
        lms.answer("/api/v2/tickets", "{\"id\":503}");
        Activity_UKGReadyLogin login = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        login.findViewById(R.id.help).performClick();
        // The intent the login screen started is used to build the contact screen, so the login
        // screen's own extras decide the form, subject and origin.
        Activity_ContactSupport screen = Robolectric.buildActivity(Activity_ContactSupport.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The login form hides attachments, preselects "Login" (sent as key "login"), and leaves
        // name and email for the user to fill in.
        assertEquals(View.GONE, screen.findViewById(R.id.attachment_container).getVisibility());
        assertEquals("Login", ((TextView) screen.findViewById(R.id.subject_value)).getText().toString());
        ((EditText) screen.findViewById(R.id.name_input)).setText("Ann Lee");
        ((EditText) screen.findViewById(R.id.email_input)).setText("ann@example.com");
        ((EditText) screen.findViewById(R.id.message_input)).setText("I cannot sign in.");
        screen.findViewById(R.id.send_button).performClick();
        LmsServer.await(screen::isFinishing);

        JSONObject ticket = new JSONObject(lms.last("/api/v2/tickets").getBody().readUtf8());
        assertEquals("Ann Lee", ticket.getString("name"));
        assertEquals("ann@example.com", ticket.getString("email"));
        assertEquals("login", ticket.getString("subject"));
        assertEquals("I cannot sign in.", ticket.getString("message"));
        assertEquals("Mobile Login Support Form", ticket.getString("origin"));
    }

    @Test
    public void formWithAnEmptyFieldOrBadEmailIsNotSent() throws Exception {
        Activity_ContactSupport screen = openContactSupport();
        EditText message = screen.findViewById(R.id.message_input);
        // Sending with an empty message only marks that field with the warning background.
        screen.findViewById(R.id.send_button).performClick();
        assertEquals(R.drawable.input_background_warning, shadowOf(message.getBackground()).getCreatedFromResId());

        message.setText("My invoice is wrong.");
        ((EditText) screen.findViewById(R.id.email_input)).setText("ann@");
        screen.findViewById(R.id.send_button).performClick();
        // The pause and the looper idle give a send the chance to run before the test checks that
        // the screen stayed open and no ticket arrived.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertNull(lms.last("/api/v2/tickets"));
    }

    @Test
    public void attachedFileIsUploadedRegisteredAndListed() throws Exception {
        lms.answer("/common/upload/savefiles.php", "{\"src\":[{\"id\":88,\"filename\":\"notes.txt\",\"url\":\"https://files.example/notes.txt\"}]}")
                .answer("/api/v2/tickets", "{\"id\":502}");
        // The property is set before DownloadManager.init() so that uploads are written into this
        // temporary directory.
        File s3 = Files.createTempDirectory("s3").toFile();
        System.setProperty("s3.local.dir", s3.getPath());
        DownloadManager.init();
        File picked = new File(Files.createTempDirectory("picked").toFile(), "notes.txt");
        Files.write(picked.toPath(), "Invoice 1138 shows the wrong total.".getBytes());
        Activity_ContactSupport screen = openContactSupport();

        screen.findViewById(R.id.upload_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Delivers the picked file as the picker's RESULT_OK result, which starts the upload.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits until the first attachment row exists and shows the file name. row returns null
        // until then.
        LmsServer.await(() -> row(screen, R.id.attachment_list, 0) != null
                && "notes.txt".equals(((TextView) row(screen, R.id.attachment_list, 0).findViewById(R.id.upload_title)).getText().toString()));
        assertEquals(View.GONE, screen.findViewById(R.id.upload_button).getVisibility());

        // The upload leaves a copy under files.example/notes.txt in the temporary directory.
        assertTrue(new File(s3, "files.example/notes.txt").exists());
        String form = lms.last("/common/upload/savefiles.php").getBody().readUtf8();
        // The body is form-encoded, so files%5B0%5D%5Bkey%5D is files[0][key]. The form is passed
        // as the failure message.
        assertTrue(form, form.contains("source=tickets") && form.contains("type=36") && form.contains("files%5B0%5D%5Bkey%5D=notes.txt"));
        assertEquals("notes.txt", ((TextView) row(screen, R.id.attachment_list, 0).findViewById(R.id.upload_title)).getText().toString());

        ((EditText) screen.findViewById(R.id.message_input)).setText("See the attached invoice.");
        screen.findViewById(R.id.send_button).performClick();
        LmsServer.await(screen::isFinishing);
        // Once the file is attached, the ticket's attachment field holds its name instead of an
        // empty string.
        assertEquals("notes.txt", new JSONObject(lms.last("/api/v2/tickets").getBody().readUtf8()).getString("attachment"));
    }
}
