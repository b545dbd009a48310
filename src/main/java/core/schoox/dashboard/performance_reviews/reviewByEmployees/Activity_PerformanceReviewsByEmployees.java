package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import core.pelviria.utils.PelviriaActivity;

/**
 * Performance reviews listed by employee (extra title): a navigation target whose screen this code does not hold.
 */
public class Activity_PerformanceReviewsByEmployees extends PelviriaActivity {
}
