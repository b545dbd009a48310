package core.schoox;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.EventScope;

import calendar.CalendarFragment;
import calendar.CalendarSource;

import core.pelviria.utils.AppUtils;

import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.R;

import events.EventsFragment;

import qa.CourseFilter;

/**
 * The home screen: the academy's name in the toolbar, above the screen that its extra
 * initialScreen (a ScreenName value) names.
 */
public class Activity_Home extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        CourseFilter academy = Application_Pelviria.getInstance().getAcademy();
        getSupportActionBar().setTitle(academy == null ? getString(R.string.app_name) : academy.getName());
        Fragment screen = screenFor(getIntent().getStringExtra("initialScreen"));
        if (savedInstanceState == null && screen != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, screen).commit();
        }
    }

    /** The fragment of the named screen, or null for none. */
    private static Fragment screenFor(String initialScreen) {
        if (initialScreen == null) return null;
        switch (initialScreen) {
            case "coaching": return coaching.CoachingSessionsFragment.newInstance();
            case "calendar": return CalendarFragment.newInstance(new CalendarFragment.CalendarState(Application_Pelviria.getInstance().getCurrentUserId(),
                    0, new CalendarSource(AppUtils.translate("Calendar"), 7, null)), null);
            case "admin": return app.adminmenu.AdminMenuFragment.newInstance();
            case "events": return EventsFragment.newInstance(new EventsFragment.EventsState(new EventScope(0), Application_Pelviria.getInstance().getCurrentUserId(), 1));
            case "inbox": return core.schoox.inbox.InboxFragment.newInstance("get_inbox");
            default:
                return null;
        }
    }
}
