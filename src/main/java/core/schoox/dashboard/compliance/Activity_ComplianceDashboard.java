package core.schoox.dashboard.compliance;

import core.pelviria.utils.PelviriaActivity;

/**
 * The academy's compliance dashboard: a navigation target whose screen this code does not hold.
 */
public class Activity_ComplianceDashboard extends PelviriaActivity {
}
