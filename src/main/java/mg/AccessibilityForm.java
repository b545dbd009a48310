package mg;

import java.io.Serializable;

/**
 * The academy's accessibility feedback form, handed to Activity_AccessibilityFeedback.
 */
public class AccessibilityForm implements Serializable {
}
