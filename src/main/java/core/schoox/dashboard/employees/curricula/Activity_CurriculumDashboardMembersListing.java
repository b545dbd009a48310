package core.schoox.dashboard.employees.curricula;

import core.pelviria.utils.PelviriaActivity;

/**
 * A curriculum's members dashboard (extras curriculumId, curriculumName): a navigation target whose screen this code does not hold.
 */
public class Activity_CurriculumDashboardMembersListing extends PelviriaActivity {
}
