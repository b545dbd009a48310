package core.schoox.skillsManualAssessment;

import core.pelviria.utils.PelviriaActivity;

/**
 * The assessment of one skill (extras metricId, metricName and the rating settings): a navigation
 * target whose screen this code does not hold.
 */
public class Activity_PerformAssessment extends PelviriaActivity {
}
