package core.schoox.settings;

import core.pelviria.utils.PelviriaActivity;

/**
 * A support screen under the settings' name; the login screen's help link opens
 * Activity_ContactSupport's login form.
 */
public class Activity_UltiSupport extends PelviriaActivity {
}
