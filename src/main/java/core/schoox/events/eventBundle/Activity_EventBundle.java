package core.schoox.events.eventBundle;

import core.pelviria.utils.PelviriaActivity;

/**
 * The screen of an event with sub-events (a bundle), started with master_id, sequential_index and
 * type. This code holds no screen for it.
 */
public class Activity_EventBundle extends PelviriaActivity {
}
