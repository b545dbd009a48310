package core.schoox.dashboard.credits;

import core.pelviria.utils.PelviriaActivity;

/**
 * The academy's credits dashboard: a navigation target whose screen this code does not hold.
 */
public class Activity_CreditsDashboard extends PelviriaActivity {
}
