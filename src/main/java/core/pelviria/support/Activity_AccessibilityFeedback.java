package core.pelviria.support;

import core.pelviria.utils.PelviriaActivity;

/**
 * The accessibility feedback screen that a help topic opens (extras accessibilityForm,
 * accessibilityFormTitle); this code holds no screen for it.
 */
public class Activity_AccessibilityFeedback extends PelviriaActivity {
}
