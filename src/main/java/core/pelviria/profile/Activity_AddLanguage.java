package core.pelviria.profile;

import core.pelviria.utils.PelviriaActivity;

/**
 * Adds or edits one language of the profile (extras mode, step, selected_language, levels): a
 * navigation target whose screen this code does not hold.
 */
public class Activity_AddLanguage extends PelviriaActivity {
}
