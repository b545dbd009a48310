package app.course;

/**
 * A node of a course's tree (a quiz, a choice, a media item, a catalog entry). By default a node
 * keeps no order, is not passed and cannot be hidden; the kinds that keep these override them.
 */
public abstract class CourseNode {

    public int getOrder() {
        return 0;
    }

    public void setOrder(int order) {
    }

    public boolean isPassed() {
        return false;
    }

    public void setPassed(boolean passed) {
    }

    public void markHidden(boolean hidden) {
    }
}
