package core.pelviria.curricula;

import app.curriculum.CourseItem;
import app.curriculum.EventItem;
import app.curriculum.LearningPathItem;

/**
 * Listeners of the curricula lists.
 */
public interface CertificatesListener {

    /** A row of CurriculumListAdapter was chosen (locked rows never reach it). */
    interface ItemListener {
        void onLearningPathSelected(LearningPathItem item);

        void onCourseSelected(CourseItem item);

        void onEventSelected(EventItem item);
    }
}
