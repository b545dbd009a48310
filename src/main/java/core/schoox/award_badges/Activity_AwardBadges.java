package core.schoox.award_badges;

import core.pelviria.utils.PelviriaActivity;

/**
 * Awarding badges to the academy's members (extra academyId, a Long): a navigation target whose screen this code does not hold.
 */
public class Activity_AwardBadges extends PelviriaActivity {
}
