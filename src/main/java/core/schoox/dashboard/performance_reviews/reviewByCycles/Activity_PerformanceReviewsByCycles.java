package core.schoox.dashboard.performance_reviews.reviewByCycles;

import core.pelviria.utils.PelviriaActivity;

/**
 * Performance reviews listed by cycle: a navigation target whose screen this code does not hold.
 */
public class Activity_PerformanceReviewsByCycles extends PelviriaActivity {
}
