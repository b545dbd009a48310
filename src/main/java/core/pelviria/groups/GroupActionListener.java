package core.pelviria.groups;

/**
 * The group card, told how a join, leave or delete went.
 */
public interface GroupActionListener {

    /** action: -1 cancel request, 0 request to join, 1 join now; updated is the group's new info, if sent. */
    void onGroupEdited(boolean success, int action, GroupInfo updated);

    /** info is the group as it stands after the user left. */
    void onGroupLeft(boolean success, GroupInfo info, boolean leaving);

    void onGroupDeleted(boolean success, int id);
}
