/*
 * Turns a sections report answer into a CurriculumDetail by reading only its nested data object.
 * Each field absent from data falls back to "" or 0 instead of null.
 */
package xc;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * A user's curriculum as the sections report gives it (getCurriculumSectionsReporting): data's
 * title, image, estimatedDuration and numOfCourses.
 */
public class CurriculumDetail extends FileEntry {

    private String title;
    private String image;
    private String estimatedDuration;
    private int numOfCourses;

    /**
     * Returns null for null input or when "data" is missing.
     */
    public static CurriculumDetail fromJson(JSONObject json) {
        if (json == null)
            return null;
        try {
            // getJSONObject throws when data is absent or not an object. The catch logs it and
            // returns null instead of a partly filled detail.
            JSONObject data = json.getJSONObject("data");
            CurriculumDetail detail = new CurriculumDetail();
            detail.title = data.optString("title", "");
            detail.image = data.optString("image", "");
            detail.estimatedDuration = data.optString("estimatedDuration", "");
            // optInt also yields 0 when numOfCourses cannot be read as a number.
            detail.numOfCourses = data.optInt("numOfCourses", 0);
            return detail;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getEstimatedDuration() {
        return estimatedDuration;
    }

    public int getNumOfCourses() {
        return numOfCourses;
    }
}
