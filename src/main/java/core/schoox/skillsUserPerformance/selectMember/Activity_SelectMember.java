package core.schoox.skillsUserPerformance.selectMember;

import core.pelviria.utils.PelviriaActivity;

/**
 * The member whose assessments are shown: a navigation target whose screen this code does not hold.
 */
public class Activity_SelectMember extends PelviriaActivity {
}
