package core.schoox.profile;

import core.pelviria.utils.PelviriaActivity;

/**
 * A user's badges (extras userId, acadId, games): a navigation target whose screen this code does
 * not hold.
 */
public class Activity_SystemBadges extends PelviriaActivity {
}
