package core.schoox.curricula;

import core.pelviria.utils.PelviriaActivity;

/**
 * A curriculum (extra id): a navigation target whose screen this code does not hold.
 */
public class Activity_CurriculumCardNew extends PelviriaActivity {
}
