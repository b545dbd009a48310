package reporting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The academy's reporting dashboard (argument academyId); its screen is not in this code.
 */
public class ReportingDashboardFragment extends Fragment {

    public static ReportingDashboardFragment newInstance(int academyId) {
        ReportingDashboardFragment fragment = new ReportingDashboardFragment();
        Bundle args = new Bundle();
        args.putInt("academyId", academyId);
        fragment.setArguments(args);
        return fragment;
    }
}
