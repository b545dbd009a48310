package core.schoox.polls;

import core.pelviria.utils.PelviriaActivity;

/**
 * An event poll (extra poll): a navigation target whose screen this code does not hold.
 */
public class Activity_Poll extends PelviriaActivity {
}
