package core.schoox.login.biometrics;

import core.pelviria.utils.PelviriaActivity;

/**
 * The quick (biometric) login screen that a restorable session opens when quick login is on.
 */
public class Activity_QuickLogin extends PelviriaActivity {
}
