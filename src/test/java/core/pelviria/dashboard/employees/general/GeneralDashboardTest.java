/*
 * Checks that the general employees dashboard hosts a reporting fragment, found by its tag, whose
 * arguments carry the current academy id from preferences.
 */
package core.pelviria.dashboard.employees.general;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

@RunWith(RobolectricTestRunner.class)
public class GeneralDashboardTest {

    @Test
    public void employeesDashboardShowsTheAcademysReporting() {
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString("newAcademiesJson", "{\"academy\":{\"id\":7,\"name\":\"Harbor Academy\"},\"academiesList\":[]}").commit();
        Application_Pelviria.getInstance().clearSessionCache();
        Activity_GeneralDashboard screen = Robolectric.buildActivity(Activity_GeneralDashboard.class).setup().get();
        Fragment reporting = screen.getSupportFragmentManager().findFragmentByTag("academy-reporting");
        // The fragment's academyId argument is the id of the academy just stored.
        assertEquals(7, reporting.getArguments().getInt("academyId"));
        assertEquals("Employees Dashboard", screen.getTitle().toString());
    }
}
