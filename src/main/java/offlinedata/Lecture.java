/*
 * Holds one user's copy of an offline course lecture. Its identity, course, user, type, lock state
 * and subtitles are fixed at construction, while the download and the SCORM registration and
 * package ids are set afterwards. The repository reads getDownload to reset progress and delete
 * files, and getUserId to key those changes.
 */
package offlinedata;

import java.util.List;

/**
 * A lecture of an offline course, as one user keeps it: its type ("scorm", "video", ...), whether
 * it is locked, its download and subtitles. A SCORM lecture also keeps its registration and
 * package ids.
 */
public class Lecture {

    private final long id;
    private final long courseId;
    private final long userId;
    private final String type;
    private final boolean locked;
    private final List<Subtitle> subtitles;
    /**
     * Not final, so setDownload can swap in a new download record after the lecture is built.
     */
    private LectureDownload download;
    private String registrationId;
    private String packageId;

    public Lecture(long id, long courseId, long userId, String type, boolean locked, LectureDownload download, List<Subtitle> subtitles) {
        this.id = id;
        this.courseId = courseId;
        this.userId = userId;
        this.type = type;
        this.locked = locked;
        this.download = download;
        this.subtitles = subtitles;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public boolean isLocked() {
        return locked;
    }

    public LectureDownload getDownload() {
        return download;
    }

    public void setDownload(LectureDownload download) {
        this.download = download;
    }

    /**
     * Needs a non-null subtitles list; an empty list gives 0.
     */
    public int getSubtitleCount() {
        return subtitles.size();
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Package-private, like the two getters below, so only code in offlinedata reads them.
     */
    long getCourseId() {
        return courseId;
    }

    String getRegistrationId() {
        return registrationId;
    }

    String getPackageId() {
        return packageId;
    }
}
