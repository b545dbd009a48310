package core.schoox.profile;

import core.pelviria.utils.PelviriaActivity;

/**
 * A user's profile (extra userId): a navigation target whose screen this code does not hold.
 */
public class Activity_Profile extends PelviriaActivity {
}
