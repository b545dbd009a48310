package skills.dashboard;

/**
 * How the performance rows are grouped: by job, or by the date of each assessment.
 */
public enum GroupType {
    JOB("job"),
    DATE("date");

    private final String value;

    GroupType(String value) {
        this.value = value;
    }

    /** The grouping of the filter type's value, or null for another one. */
    public static GroupType findBy(String value) {
        for (GroupType type : values()) {
            if (type.value.equalsIgnoreCase(value)) return type;
        }
        return null;
    }
}
