package core.schoox.credits.admin_user_list_requests;

import core.pelviria.utils.PelviriaActivity;

/**
 * The members with pending credit requests (extra acadId, a Long): a navigation target whose screen this code does not hold.
 */
public class Activity_SelectMember extends PelviriaActivity {
}
