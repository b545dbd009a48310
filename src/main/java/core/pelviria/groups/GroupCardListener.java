package core.pelviria.groups;

import java.util.ArrayList;

/**
 * The group card, given the group and its members as they load.
 */
public interface GroupCardListener {

    void onGroupReceived(GroupModel group);

    /** One page of members, or null when it could not be loaded. */
    void onMembersLoaded(ArrayList members);
}
