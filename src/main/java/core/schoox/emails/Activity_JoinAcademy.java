package core.schoox.emails;

import core.pelviria.utils.PelviriaActivity;

/**
 * Joining an academy by invitation (extras acad_id, linker): a navigation target whose screen this code does not hold.
 */
public class Activity_JoinAcademy extends PelviriaActivity {
}
