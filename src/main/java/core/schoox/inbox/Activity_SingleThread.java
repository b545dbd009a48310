/*
 * Hosts ConversationFragment in the home layout's fragment container and puts the sender's name in
 * the toolbar. Its options menu has one Report item; choosing it sends ReportMessageTask and shows
 * either an error or a confirmation.
 */
package core.schoox.inbox;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

import miraro.pelviria.R;

/**
 * One conversation: ConversationFragment with this screen's extras as its arguments (messageId,
 * read, subject, action, senderName, canReply), the sender's name as the title, and a Report
 * item that reports the message.
 */
public class Activity_SingleThread extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbarNavigation();
        setSenderName(getIntent().getStringExtra("senderName"));
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            // The fragment gets the screen's extras unchanged as its arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }

    public void setSenderName(String senderName) {
        setToolbarTitle(senderName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(AppUtils.translate("Report"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Report is the one item this screen adds; the messageId extra names the message, and 0 is
        // used when the extra is absent.
        new ReportMessageTask(getIntent().getIntExtra("messageId", 0), new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            // The message text passed in here is not shown.
            @Override
            public void onError(String message) {
                AppUtils.showErrorMessage(Activity_SingleThread.this);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                AppUtils.showMessage(Activity_SingleThread.this, AppUtils.translate("The message has been reported"));
            }
        }).execute();
        // Returning true marks the selection as handled.
        return true;
    }
}
