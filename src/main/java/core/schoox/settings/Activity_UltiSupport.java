package core.schoox.settings;

import core.pelviria.utils.PelviriaActivity;

/**
 * The support screen that the login screen's help link opens.
 */
public class Activity_UltiSupport extends PelviriaActivity {
}
