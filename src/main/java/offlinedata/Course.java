package offlinedata;

import java.util.List;

/**
 * A course kept for offline use, with its lectures.
 */
public class Course {

    private final long id;
    private final List<Lecture> lectures;

    public Course(long id, List<Lecture> lectures) {
        this.id = id;
        this.lectures = lectures;
    }

    public long getId() {
        return id;
    }

    public List<Lecture> getLectures() {
        return lectures;
    }
}
