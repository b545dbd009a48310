/*
 * Exercises the screen for adding an external credit or certificate. setUp builds it from a
 * CreditState passed in the intent: id 5, request count 2 and two credit types, one with an empty
 * id. It stores academy 7 in the preferences and registers a receiver for local broadcasts with
 * action "27". Choices go through bottom sheets read by pick, the file through a picker started
 * for a result and uploaded to savefiles.php, and the expiry through a date dialog. Saving posts a
 * form to profile.php, then broadcasts the answer's request count and returns it as the result.
 * Other tests cover the digits-only issuer, an incomplete form and a recreated screen.
 */
package core.pelviria.credits.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.pelviria.profile.CreditsData;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import miraro.pelviria.LmsServer;
import miraro.pelviria.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddExternalCreditsTest {

    private final LmsServer lms = new LmsServer();
    /**
     * Broadcasts received on save, in arrival order.
     */
    private final ArrayList<Intent> saved = new ArrayList<>();
    /**
     * Kept in a field so tearDown can unregister the same instance.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saved.add(intent);
        }
    };
    private Activity_AddExternalCreditsCertificates screen;

    @Before
    public void setUp() throws Exception {
        lms.start();
        AppUtils.loggedOut = false;
        // commit() writes synchronously, so the academy is stored before the activity is built;
        // apply() would write in the background.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("27"));
        Activity_AddExternalCreditsCertificates.CreditState state = new Activity_AddExternalCreditsCertificates.CreditState();
        state.setId(5);
        state.setRequestCount(2);
        // The second credit type has an empty id; the tests only ever pick CEU.
        state.setCreditTypes(new ArrayList<>(Arrays.asList(CreditsData.CreditType.fromJson(new JSONObject("{\"id\":\"3\",\"name\":\"CEU\"}")),
                CreditsData.CreditType.fromJson(new JSONObject("{\"id\":\"\",\"name\":\"Unnamed\"}")))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_AddExternalCreditsCertificates.class).putExtra("state", state);
        screen = Robolectric.buildActivity(Activity_AddExternalCreditsCertificates.class, intent).setup().get();
        // Runs work the screen posted during setup before any test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        lms.stop();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row of the bottom sheet now shown that reads text. */
    private void pick(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet shown most recently is the last fragment in the list, and its root view is
        // expected to hold one TextView per row.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(screen.getSupportFragmentManager().getFragments().size() - 1);
        ViewGroup rows = (ViewGroup) sheet.getView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when no row matches, so a misspelled choice cannot pass unnoticed.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void aCertificateIsUploadedAndTheCreditRequested() throws Exception {
        lms.answer("/common/upload/savefiles.php", "{\"src\":[{\"url\":\"https://files.lms.example/credits/cpr.pdf\"}]}")
                .answer("/mobile/profile.php?action=add_external_credit", "{\"requestCount\":3}");
        System.setProperty("s3.local.dir", Files.createTempDirectory("s3").toString());
        core.pelviria.utils.DownloadManager.init();
        // The picked name has a space: the upload key below turns "cpr card.pdf" into
        // "cpr_card.pdf", while the status text keeps the name as picked.
        File picked = new File(Files.createTempDirectory("picked").toFile(), "cpr card.pdf");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        assertEquals("Add External Credits and Certificates", screen.getTitle().toString());
        assertEquals("Choose Type", text(R.id.creditTypeField));

        screen.findViewById(R.id.uploadButton).performClick();
        pick("Choose File");
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Delivering the picked file's URI starts the upload; the remove button becomes visible
        // once the upload answer is handled.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        LmsServer.await(() -> screen.findViewById(R.id.removeFileButton).getVisibility() == View.VISIBLE);
        assertEquals("cpr card.pdf", text(R.id.fileStatusText));
        // Uri.decode turns the form-encoded body back into plain text, so the contains checks can
        // use readable keys and values.
        String upload = Uri.decode(lms.last("/common/upload/savefiles.php").getBody().readUtf8());
        assertTrue(upload, upload.contains("files[0][key]=cpr_card.pdf") && upload.contains("files[0][mimetype]=application/pdf"));

        screen.findViewById(R.id.creditTypeField).performClick();
        pick("CEU");
        assertEquals("CEU", text(R.id.creditTypeField));
        ((EditText) screen.findViewById(R.id.fileNameField)).setText("CPR certificate");
        ((EditText) screen.findViewById(R.id.issuerField)).setText("41");
        screen.findViewById(R.id.expiryField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 5 is sent as month 06 in expiryDate.
        date.updateDate(2030, 5, 30);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.saveButton).performClick();
        LmsServer.await(screen::isFinishing);
        String sent = Uri.decode(lms.last("/mobile/profile.php").getBody().readUtf8());
        // userId 5 and requestCount 2 come from the CreditState, typeId 3 from the picked CEU
        // type, and fileUrl from the upload answer rather than the local file.
        assertTrue(sent, sent.contains("typeId=3") && sent.contains("name=CPR certificate") && sent.contains("issuer=41")
                && sent.contains("expiryDate=2030-06-30") && sent.contains("fileUrl=https://files.lms.example/credits/cpr.pdf")
                && sent.contains("userId=5") && sent.contains("requestCount=2"));
        // The answer's requestCount 3 replaces the 2 sent, both in the broadcast and in the result
        // intent.
        assertEquals(3, saved.get(0).getIntExtra("requestCount", 0));
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("requestCount", 0));
    }

    @Test
    public void theIssuerTakesDigitsOnly() {
        screen.findViewById(R.id.issuerField).requestFocus();
        // Letters and digits are typed as key events; only 4 and 1 reach the field.
        for (int key : new int[]{KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_1}) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("41", text(R.id.issuerField));
    }

    @Test
    public void anIncompleteFormIsNotSent() {
        ((EditText) screen.findViewById(R.id.fileNameField)).setText("CPR certificate");
        screen.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With only the name filled, the save press sends nothing, leaves the button enabled and
        // keeps the screen open.
        assertTrue(screen.findViewById(R.id.saveButton).isEnabled());
        assertNull(lms.last("/mobile/profile.php"));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void theFormStaysUsableWhenTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the activity from saved state; the credit types must
        // still reach the sheet afterwards.
        screen = Robolectric.buildActivity(Activity_AddExternalCreditsCertificates.class, screen.getIntent()).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.creditTypeField).performClick();
        pick("CEU");
        assertEquals("CEU", text(R.id.creditTypeField));
    }
}
