package core.schoox.announcements;

import core.pelviria.utils.PelviriaActivity;

/**
 * An announcement (extras announcement, tab): a navigation target whose screen this code does not hold.
 */
public class Activity_Announcement extends PelviriaActivity {
}
