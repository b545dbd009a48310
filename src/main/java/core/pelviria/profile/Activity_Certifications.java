package core.pelviria.profile;

import core.pelviria.utils.PelviriaActivity;

/**
 * The user's full list of certifications (extras type and certifications): a navigation target
 * whose screen this code does not hold.
 */
public class Activity_Certifications extends PelviriaActivity {
}
