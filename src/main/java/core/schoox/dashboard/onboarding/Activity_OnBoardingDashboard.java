package core.schoox.dashboard.onboarding;

import core.pelviria.utils.PelviriaActivity;

/**
 * The academy's onboarding (or transitions) dashboard: a navigation target whose screen this code does not hold.
 */
public class Activity_OnBoardingDashboard extends PelviriaActivity {
}
