/*
 * Turns the text reply of a course create or edit into a read-only snapshot: parse reads the id,
 * title and two optional nested category objects, and the getters expose them. Failures and error
 * replies both come back as null, so callers must test for null before using the result.
 */
package shared;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course as create_course and edit_course_info return it: its id, title and the ids and
 * names of its category and academy category.
 */
public class CourseEditResponse implements Serializable {

    private int id;
    private String title;
    private String categoryId;
    private String categoryName;
    private String academyCategoryId;
    private String academyCategoryName;

    /** Null when the response is missing, not JSON, or has no course id (an error reply). */
    public static CourseEditResponse parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A reply without an id yields null rather than a course with id 0.
            if (!json.has("id")) {
                return null;
            }
            CourseEditResponse course = new CourseEditResponse();
            course.id = json.getInt("id");
            course.title = json.optString("title");
            // Each category object is optional; when absent, its id and name stay null, while a
            // present object with a missing key gives an empty string.
            JSONObject category = json.optJSONObject("category");
            if (category != null) {
                course.categoryId = category.optString("id");
                course.categoryName = category.optString("name");
            }
            JSONObject academyCategory = json.optJSONObject("academyCategory");
            if (academyCategory != null) {
                course.academyCategoryId = academyCategory.optString("id");
                course.academyCategoryName = academyCategory.optString("name");
            }
            return course;
        } catch (JSONException | NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAcademyCategoryId() {
        return academyCategoryId;
    }

    public String getAcademyCategoryName() {
        return academyCategoryName;
    }
}
