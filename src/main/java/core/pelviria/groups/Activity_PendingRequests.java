package core.pelviria.groups;

import core.pelviria.utils.PelviriaActivity;

/**
 * A group's pending join requests (extra groupId); its screen is not part of this code.
 */
public class Activity_PendingRequests extends PelviriaActivity {
}
