package core.pelviria.assignments;

import core.pelviria.utils.PelviriaActivity;

/**
 * Assigning users to an item (extras eventId, type, action): a navigation target whose screen this code does not hold.
 */
public class Activity_Assignments extends PelviriaActivity {
}
