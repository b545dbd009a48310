package core.schoox.skillsAndJobsPerformance;

import core.pelviria.utils.PelviriaActivity;

/**
 * Skill and job assessments (extra academyId, a Long): a navigation target whose screen this code does not hold.
 */
public class Activity_SkillsAndJobsPerformance extends PelviriaActivity {
}
