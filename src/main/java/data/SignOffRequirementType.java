/*
 * Maps the server's integer sign-off requirement codes 1 to 4 to named constants; fromJson uses it
 * for the "signOffRequirementType" field.
 */
package data;

public enum SignOffRequirementType {
    COACH_ONLY(1),
    COACHEE_ONLY(2),
    BOTH(3),
    COACH_OR_COACHEE(4);

    private final int requirementType;

    SignOffRequirementType(int requirementType) {
        this.requirementType = requirementType;
    }

    /**
     * Linear search over the constants; any unmatched code falls back to COACH_ONLY. Example: 3
     * gives BOTH, 7 gives COACH_ONLY.
     */
    public static SignOffRequirementType findBy(int requirementType) {
        for (SignOffRequirementType value : values()) {
            if (value.requirementType == requirementType) {
                return value;
            }
        }
        return COACH_ONLY;
    }

    public int getType() {
        return requirementType;
    }
}
