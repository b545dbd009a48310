package skills;

/**
 * A reviewer's rating of one skill: the skill's id (a number as text), its name and the value.
 */
public class SkillRating {

    private final String id;
    private final String name;
    private final String value;

    public SkillRating(String id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
