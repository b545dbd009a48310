package core.schoox.skillsTrackRequest;

import core.pelviria.utils.PelviriaActivity;

/**
 * Tracking assessment requests (extras academyId, a Long, and isADMIN): a navigation target whose screen this code does not hold.
 */
public class Activity_TrackRequests extends PelviriaActivity {
}
