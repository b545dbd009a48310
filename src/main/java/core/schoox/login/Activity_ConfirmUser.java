package core.schoox.login;

import core.pelviria.utils.PelviriaActivity;

/**
 * The screen after a user's account is confirmed: a navigation target whose screen this code does not hold.
 */
public class Activity_ConfirmUser extends PelviriaActivity {
}
