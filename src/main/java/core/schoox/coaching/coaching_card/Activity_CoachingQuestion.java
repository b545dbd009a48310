package core.schoox.coaching.coaching_card;

import core.pelviria.utils.PelviriaActivity;

/**
 * The screen that answers one question of a session's form (extras questionIndex,
 * selectedSection, formId, sessionId, form, formItemResponse and the viewer's flags); its screen
 * is not in this code. The answer comes back on the broadcast "update-coaching-form-item".
 */
public class Activity_CoachingQuestion extends PelviriaActivity {
}
