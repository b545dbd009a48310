/*
 * Shows the home screen: a toolbar titled with the current academy's name, a fragment container
 * filled from the initialScreen extra, and a menu of the app's screens. Choosing a screen backed
 * by a fragment starts a new Activity_Home that carries that screen's name. Its onCreate maps the
 * name through screenFor into the container. Other items start their own activities or show a
 * dialog. The coaching, admin and profile items appear only when an academy is set and grants
 * them.
 */
package core.schoox;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.EventScope;
import app.profile.ProfileLauncher;
import app.settings.CourseIdDialog;

import calendar.CalendarFragment;
import calendar.CalendarSource;

import core.pelviria.course_card.Activity_EditCourse;
import core.pelviria.dashboard.employees.event.Activity_EventsDashboard;
import core.pelviria.support.Activity_Help;
import core.pelviria.utils.AppUtils;
import core.pelviria.wall.Activity_NewWallPost;

import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.Activity_Logout;
import miraro.pelviria.R;

import events.EventsFragment;

import pelviria.autoresponse.AutoResponseFragment;

import qa.CourseFilter;

import skills.dashboard.PerformanceFragment;

/**
 * The home screen: the academy's name in the toolbar, above the screen that its extra
 * initialScreen (a ScreenName value) names; its menu opens the app's screens.
 */
public class Activity_Home extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        CourseFilter academy = Application_Pelviria.getInstance().getAcademy();
        // With no academy set, the app's name is the title.
        getSupportActionBar().setTitle(academy == null ? getString(R.string.app_name) : academy.getName());
        Fragment screen = screenFor(getIntent().getStringExtra("initialScreen"));
        // On recreation the fragment manager restores the fragment already in the container, so
        // replacing only on a fresh start keeps it from being swapped for a new instance. A null
        // screen leaves the container empty.
        if (savedInstanceState == null && screen != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, screen).commit();
        }
    }

    /** The app's screens; coaching, admin and the profile only where the academy offers them. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Each title from the menu resource passes through AppUtils.translate before it is shown.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setTitle(AppUtils.translate(menu.getItem(i).getTitle().toString()));
        }
        CourseFilter academy = Application_Pelviria.getInstance().getAcademy();
        // When academy is null, all three of these items are hidden.
        menu.findItem(R.id.home_coaching).setVisible(academy != null && academy.isCoachingEnabled());
        menu.findItem(R.id.home_admin).setVisible(academy != null && academy.isAdmin());
        menu.findItem(R.id.home_profile).setVisible(academy != null && academy.canViewProfiles());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled id falls through to return true below. Any other id goes to the superclass,
        // and its result is returned.
        if (id == R.id.home_coaching) openScreen("coaching");
        else if (id == R.id.home_calendar) openScreen("calendar");
        else if (id == R.id.home_events) openScreen("events");
        else if (id == R.id.home_inbox) openScreen("inbox");
        else if (id == R.id.home_admin) openScreen("admin");
        else if (id == R.id.home_auto_response) openScreen("auto_response");
        else if (id == R.id.home_performance) openScreen("performance");
        else if (id == R.id.home_profile) ProfileLauncher.openProfile(this, Application_Pelviria.getInstance().getCurrentUserId());
        else if (id == R.id.home_help) startActivity(new Intent(this, Activity_Help.class).putExtra("origin", "Help"));
        else if (id == R.id.home_create_course) startActivity(new Intent(this, Activity_EditCourse.class));
        else if (id == R.id.home_new_post) startActivity(new Intent(this, Activity_NewWallPost.class));
        else if (id == R.id.home_course_id) showDialogFragment(CourseIdDialog.newInstance());
        else if (id == R.id.home_events_dashboard) startActivity(new Intent(this, Activity_EventsDashboard.class));
        else if (id == R.id.home_logout) startActivity(new Intent(this, Activity_Logout.class));
        else return super.onOptionsItemSelected(item);
        return true;
    }

    private void openScreen(String initialScreen) {
        // Opens the screen in a new Activity_Home instead of replacing the fragment here, so going
        // back returns to the previous screen.
        startActivity(new Intent(this, Activity_Home.class).putExtra("initialScreen", initialScreen));
    }

    /** The fragment of the named screen, or null for none. */
    private static Fragment screenFor(String initialScreen) {
        // A missing extra, as on a plain launch, and any name not listed below give null, which
        // leaves the container empty.
        if (initialScreen == null) return null;
        switch (initialScreen) {
            case "coaching": return coaching.CoachingSessionsFragment.newInstance();
            // The calendar opens for the current user, with a source titled by the translated word
            // "Calendar".
            case "calendar": return CalendarFragment.newInstance(new CalendarFragment.CalendarState(Application_Pelviria.getInstance().getCurrentUserId(),
                    0, new CalendarSource(AppUtils.translate("Calendar"), 7, null)), null);
            case "admin": return app.adminmenu.AdminMenuFragment.newInstance();
            case "events": return EventsFragment.newInstance(new EventsFragment.EventsState(new EventScope(0), Application_Pelviria.getInstance().getCurrentUserId(), 1));
            case "inbox": return core.schoox.inbox.InboxFragment.newInstance("get_inbox");
            case "auto_response": return AutoResponseFragment.newInstance(Application_Pelviria.getInstance().getAcademy().getId());
            case "performance": return PerformanceFragment.newInstance();
            default:
                return null;
        }
    }
}
