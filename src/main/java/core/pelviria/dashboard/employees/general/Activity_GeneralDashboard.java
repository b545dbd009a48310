/*
 * Builds the employees dashboard screen. It logs a screen-view analytics event, then hosts a
 * reporting dashboard fragment for the current academy in the main container, and sets a
 * translated toolbar title.
 */
package core.pelviria.dashboard.employees.general;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.pelviria.utils.Analytics;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.PelviriaActivity;

import reporting.ReportingDashboardFragment;

import miraro.pelviria.R;

public class Activity_GeneralDashboard extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_general_dashboard);
        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "reporting_home");
        Analytics.logEvent("pathway_screen", bundle);
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup stops a recreated activity from adding a second reporting fragment on top
        // of the one the fragment manager has already restored.
        if (fm.findFragmentByTag("academy-reporting") == null) {
            ReportingDashboardFragment mFragment = ReportingDashboardFragment.newInstance(Application_Pelviria.getInstance().getAcademy().getId());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_container, mFragment, "academy-reporting");
            // commitNow attaches the fragment at once, before onCreate sets the title and returns.
            ft.commitNow();
        }
        setToolbarTitle(AppUtils.translate("Employees Dashboard"));
    }
}
