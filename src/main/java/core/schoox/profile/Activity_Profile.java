package core.schoox.profile;

import core.pelviria.utils.PelviriaActivity;

/**
 * A member's profile, started with the member's userId. This code holds no screen for it.
 */
public class Activity_Profile extends PelviriaActivity {
}
