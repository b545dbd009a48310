package skills.dashboard;

/**
 * A job the user holds: its title and description.
 */
public class JobEntry {

    private final String title;
    private final String description;

    public JobEntry(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
