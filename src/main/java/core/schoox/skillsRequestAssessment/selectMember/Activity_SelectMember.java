package core.schoox.skillsRequestAssessment.selectMember;

import core.pelviria.utils.PelviriaActivity;

/**
 * The member an assessment is requested for (extra acadId, a Long): a navigation target whose screen this code does not hold.
 */
public class Activity_SelectMember extends PelviriaActivity {
}
