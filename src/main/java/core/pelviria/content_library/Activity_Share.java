package core.pelviria.content_library;

import core.pelviria.utils.PelviriaActivity;

/**
 * Where an element is shared with team members (extras element, elementId, share_type); its
 * screen is not part of this code.
 */
public class Activity_Share extends PelviriaActivity {
}
