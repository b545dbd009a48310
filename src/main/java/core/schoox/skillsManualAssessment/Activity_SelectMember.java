package core.schoox.skillsManualAssessment;

import core.pelviria.utils.PelviriaActivity;

/**
 * The member to assess by hand (extra acadId, a Long): a navigation target whose screen this code does not hold.
 */
public class Activity_SelectMember extends PelviriaActivity {
}
