package core.pelviria.groups;

import core.pelviria.utils.PelviriaActivity;

/**
 * Edits a group (extras isCreate, groupId); its screen is not part of this code.
 */
public class Activity_EditGroup extends PelviriaActivity {
}
