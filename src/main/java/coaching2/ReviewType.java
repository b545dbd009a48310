/*
 * Lists who reviews a coaching session, each constant pairing a numeric code with a translated
 * label. findBy maps a numeric code back to its constant.
 */
package coaching2;

import core.pelviria.utils.AppUtils;

public enum ReviewType {

    /**
     * Labels are translated once, when the enum class is initialized, so a later language change
     * does not update them.
     */
    COACH_ONLY(1, AppUtils.translate("Coach only")),
    COACHEE_ONLY(2, AppUtils.translate("Learner only")),
    BOTH(3, AppUtils.translate("Both Coach and Learner"));


    private final int reviewType;
    private final String text;

    ReviewType(int reviewType, String text) {
        this.reviewType = reviewType;
        this.text = text;
    }

    // Unknown types fall back to COACH_ONLY
    public static ReviewType findBy(int reviewType) {
        // Linear scan over the three constants; for example 2 gives COACHEE_ONLY, and 0 gives
        // COACH_ONLY through the fallback.
        for (ReviewType rev : ReviewType.values()) {
            if (rev.reviewType == reviewType) {
                return rev;
            }
        }
        return COACH_ONLY;
    }

    public int getReviewType() {
        return reviewType;
    }

    public String getText() {
        return text;
    }
}
