package core.schoox.emails;

import core.pelviria.utils.PelviriaActivity;

/**
 * Opens a wall post (extras stream, isGroup, acadId); a navigation target: its screen is not part
 * of this code.
 */
public class Activity_EmailWallPost extends PelviriaActivity {
}
