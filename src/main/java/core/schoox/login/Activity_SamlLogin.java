package core.schoox.login;

import core.pelviria.utils.PelviriaActivity;

/**
 * SSO sign-in at the academy's SAML address (extra url): a navigation target whose screen this code does not hold.
 */
public class Activity_SamlLogin extends PelviriaActivity {
}
