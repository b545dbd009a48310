package core.schoox.skillsManualAssessment.metricsAssessments;

import core.pelviria.utils.PelviriaActivity;

/**
 * The assessments of one skill (extras metricId, metricName, filterType, filterTab): a navigation
 * target whose screen this code does not hold.
 */
public class Activity_MetricsAssessmentsDetails extends PelviriaActivity {
}
