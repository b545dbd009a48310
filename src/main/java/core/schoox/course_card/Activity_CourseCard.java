package core.schoox.course_card;

import core.pelviria.utils.PelviriaActivity;

/**
 * A course (extras courseId, courseTitle, imageUrl, progress): a navigation target whose screen this code does not hold.
 */
public class Activity_CourseCard extends PelviriaActivity {
}
