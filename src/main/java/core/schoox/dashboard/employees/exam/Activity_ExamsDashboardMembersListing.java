package core.schoox.dashboard.employees.exam;

import core.pelviria.utils.PelviriaActivity;

/**
 * An exam's members dashboard (extras examId, examName): a navigation target whose screen this code does not hold.
 */
public class Activity_ExamsDashboardMembersListing extends PelviriaActivity {
}
