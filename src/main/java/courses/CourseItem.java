package courses;

/**
 * One item of a course as CourseItemAdapter shows it: its title and its file type.
 */
public class CourseItem {
    public String title;
    public String type;
}
