package filters;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course as the course card request returns it: what the user sees of it and whether they may
 * open it. Serializable, so it can be cached and travel in intents.
 */
public class LectureFilter implements Serializable {
    private final int courseId;
    private final long courseAcademyId;
    private final String title;
    private final String imageUrl;
    private double progress;
    private final boolean onDemand;
    private final boolean open;
    private final String coupon;
    private final long ownerId;
    private final long enrollmentId;
    private final int detailLevel;
    private final ArrayList<String> items = new ArrayList<>();
    private int completion;
    private int status;
    private String permissions;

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
        detailLevel = json.optInt("detailLevel");
        JSONArray jItems = json.optJSONArray("items");
        for (int i = 0; jItems != null && i < jItems.length(); i++) {
            items.add(jItems.opt(i).toString());
        }
        completion = json.optInt("completion");
        status = json.optInt("status");
        permissions = json.has("permissions") ? json.opt("permissions").toString() : null;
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

    /** 0: the response holds only the course's items and progress, to be merged into the cached course. */
    public int getDetailLevel() {
        return detailLevel;
    }

    /** The course's items, each as its JSON text. */
    public ArrayList<String> getItems() {
        return items;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getCompletion() {
        return completion;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The user's permissions on the course, as their JSON text. */
    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
