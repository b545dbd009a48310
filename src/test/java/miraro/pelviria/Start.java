/*
 * A single JUnit test that works as a program entry point. It loads server.json and
 * credentials.json from the input folder and gives each key of server.json to LmsServer as an
 * answer. It then signs in through the real login screen and follows every activity started in
 * turn. For the final screen it prints the class name, the visible text indented by view depth,
 * and the visible toolbar menu titles.
 */
package miraro.pelviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.schoox.login.Activity_LoggingIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

/**
 * The start: runs the app as Android would (the Application, then the launcher activity), signs
 * in against the stand-in server with the input folder's JSON (system property start.input,
 * default start/: credentials.json and server.json, path to answer) and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without the property, the folder is "start", relative to the working directory.
        Path input = Path.of(System.getProperty("start.input", "start"));
        JSONObject answers = new JSONObject(Files.readString(input.resolve("server.json")));
        JSONObject credentials = new JSONObject(Files.readString(input.resolve("credentials.json")));
        LmsServer lms = new LmsServer();
        // Each answer body is the value's toString(): objects and arrays give compact JSON, and
        // string values give their raw text.
        for (Iterator<String> keys = answers.keys(); keys.hasNext(); ) {
            String key = keys.next();
            lms.answer(key, answers.get(key).toString());
        }
        // Answers are loaded before start(), so the first request already finds them; start() also
        // points AppUtils.baseUrl at the server.
        lms.start();

        Activity screen = signIn(credentials.getString("email"), credentials.getString("password"));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
        // instanceof is false for null, so a screen without a toolbar skips the menu.
        if (screen.findViewById(R.id.toolbar) instanceof Toolbar) {
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            System.out.println("Menu:");
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) System.out.println(" " + menu.getItem(i).getTitle());
            }
        }
        lms.stop();
    }

    /** Signs in on the login screen as a user would and follows the screens that start; returns the last one. */
    public static Activity signIn(String email, String password) throws Exception {
        // Starts on the login screen, just as the launcher would.
        Activity screen = Robolectric.buildActivity(Activity_UKGReadyLogin.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.login_external_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Follows the chain of started intents and builds each named class as an Activity, until a
        // screen starts nothing more; the last one built is returned.
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Only Activity_LoggingIn waits on the network; the main looper is idled until it
            // finishes, so the intent it starts can be read.
            if (screen instanceof Activity_LoggingIn) LmsServer.await(screen::isFinishing);
            next = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews, so their labels and contents are printed too; empty
        // text is skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds one space to the indent.
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
