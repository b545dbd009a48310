package core.schoox.events.eventBundle;

import core.pelviria.utils.PelviriaActivity;

/**
 * An event bundle (extras master_id, sequential_index, type): a navigation target whose screen this code does not hold.
 */
public class Activity_EventBundle extends PelviriaActivity {
}
