package core.schoox.dashboard.employees.course;

import core.pelviria.utils.PelviriaActivity;

/**
 * A course's members dashboard (extras courseId, courseName, complianceDashboard): a navigation target whose screen this code does not hold.
 */
public class Activity_CourseDashboardMembersListing extends PelviriaActivity {
}
