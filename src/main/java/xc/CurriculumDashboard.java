package xc;

import java.util.ArrayList;

/**
 * A user's curriculum dashboard: the curriculum's title, image, estimated duration and number of
 * courses, and its sections in the order added.
 */
public class CurriculumDashboard {

    private final String title;
    private final String image;
    private final String estimatedDuration;
    private final int numOfCourses;
    private final ArrayList<DashboardSection> sections = new ArrayList<>();

    public CurriculumDashboard(String title, String image, String estimatedDuration, int numOfCourses) {
        this.title = title;
        this.image = image;
        this.estimatedDuration = estimatedDuration;
        this.numOfCourses = numOfCourses;
    }

    public void addSection(DashboardSection section) {
        sections.add(section);
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<DashboardSection> getSections() {
        return sections;
    }
}
