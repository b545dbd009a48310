package core.schoox;

import android.os.Bundle;

import calendar.CalendarFragment;
import calendar.CalendarSource;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;
import core.schoox.utils.Application_Pelviria;

import miraro.pelviria.R;

import qa.CourseFilter;

/**
 * The home screen: the academy's name in the toolbar, above the screen that it shows.
 */
public class Activity_Home extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
        CourseFilter academy = Application_Pelviria.getInstance().getAcademy();
        getSupportActionBar().setTitle(academy == null ? getString(R.string.app_name) : academy.getName());
        if (savedInstanceState == null) {
            showScreen(getIntent().getStringExtra("initialScreen"));
        }
    }

    /** The screen that initialScreen names: "calendar", the user's events calendar. */
    private void showScreen(String screen) {
        if ("calendar".equals(screen)) {
            CalendarFragment.CalendarState state = new CalendarFragment.CalendarState(Application_Pelviria.getInstance().getCurrentUserId(),
                    0, new CalendarSource(AppUtils.translate("Calendar"), 7, null));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, CalendarFragment.newInstance(state, null)).commit();
        }
    }
}
