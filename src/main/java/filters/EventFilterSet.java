package filters;

import java.util.ArrayList;

/**
 * The filter groups a list offers, with the filter its first load uses.
 */
public class EventFilterSet {

    private ArrayList filterGroups = new ArrayList();
    private CourseFilter courseFilter;

    public ArrayList getFilters() {
        return filterGroups;
    }

    public void setFilterGroups(ArrayList filterGroups) {
        this.filterGroups = filterGroups;
    }

    public CourseFilter getCourseFilter() {
        return courseFilter;
    }

    public void setCourseFilter(CourseFilter courseFilter) {
        this.courseFilter = courseFilter;
    }
}
