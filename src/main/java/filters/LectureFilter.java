package filters;

import org.json.JSONObject;

/**
 * A course as the course card request returns it: what the user sees of it and whether they may
 * open it.
 */
public class LectureFilter {
    private final int courseId;
    private final long courseAcademyId;
    private final String title;
    private final String imageUrl;
    private final double progress;
    private final boolean onDemand;
    private final boolean open;
    private final String coupon;
    private final long ownerId;
    private final long enrollmentId;

    /** Enrollment id 0 means the user is not enrolled. */
    public LectureFilter(JSONObject json) {
        courseId = json.optInt("courseId");
        courseAcademyId = json.optLong("courseAcademyId");
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        progress = json.optDouble("progress", 0);
        onDemand = json.optBoolean("onDemand");
        open = json.optBoolean("open");
        coupon = json.optString("coupon", null);
        ownerId = json.optLong("ownerId");
        enrollmentId = json.optLong("enrollmentId");
    }

    public int getCourseId() {
        return courseId;
    }

    public long getCourseAcademyId() {
        return courseAcademyId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getProgress() {
        return progress;
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public boolean isOpen() {
        return open;
    }

    public String getCoupon() {
        return coupon;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public long getEnrollmentId() {
        return enrollmentId;
    }
}
