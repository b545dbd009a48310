package skills.dashboard;

/**
 * The score a performance tab shows; the combined tab weighs online training with managers'
 * assessments.
 */
public enum ScoreType {
    COMBINED("combined");

    private final String value;

    ScoreType(String value) {
        this.value = value;
    }

    /** The type of the tab's value, or null for another one. */
    public static ScoreType findBy(String value) {
        for (ScoreType type : values()) {
            if (type.value.equalsIgnoreCase(value)) return type;
        }
        return null;
    }
}
