package core.pelviria.goalCard;

import core.pelviria.utils.PelviriaActivity;

/**
 * Adds or edits a goal's task (a navigation target: its screen is not part of this code); the
 * task list reads the task it returns.
 */
public class Activity_CreateTask extends PelviriaActivity {
}
