/*
 * Parses the course form's setup reply into two category lists and a set of nullable starting
 * values. parse fills the lists from the top-level arrays and copies each field of the nested
 * course object through text and number, which keep an absent key or JSON null as Java null
 * instead of a default, so the form can tell an unset value from 0 or "". Without a course object
 * every field stays null, while the lists may still be filled.
 */
package shared;

import categories.CategoryList.CategoryItem;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the course form starts from: the categories and academy categories to pick from and, in
 * "course", the values the form starts with (the course's own when editing), under the keys that
 * create_course and edit_course_info send back. A missing value is null.
 */
public class CourseInfo implements Serializable {

    /**
     * Final and filled in place by readCategories; the getters return these same lists, so a
     * caller's change alters this object.
     */
    private final ArrayList<CategoryItem> categories = new ArrayList<>();
    private final ArrayList<CategoryItem> academyCategories = new ArrayList<>();
    private String title;
    private String description;
    private String language;
    private String licenceLink;
    /**
     * Integer rather than int so an absent setting stays null.
     */
    private Integer copyright;
    private Integer licence;
    private Integer licence2;
    private Integer complianceCourse;
    private Integer courseRating;
    private Integer courseDiscussions;
    private Integer expirationMonths;

    /** Null when the response is missing or not JSON. */
    public static CourseInfo parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            CourseInfo info = new CourseInfo();
            // A missing array leaves its list empty, never null.
            readCategories(json.optJSONArray("categories"), info.categories);
            readCategories(json.optJSONArray("academyCategories"), info.academyCategories);
            JSONObject course = json.optJSONObject("course");
            if (course != null) {
                info.title = text(course, "title");
                info.description = text(course, "description");
                info.language = text(course, "language");
                info.licenceLink = text(course, "licencelink");
                info.copyright = number(course, "copyright");
                info.licence = number(course, "licence");
                info.licence2 = number(course, "licence2");
                info.complianceCourse = number(course, "complianceCourse");
                info.courseRating = number(course, "courseRating");
                info.courseDiscussions = number(course, "courseDiscussions");
                info.expirationMonths = number(course, "expirationMonths");
            }
            return info;
        } catch (JSONException | NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    private static void readCategories(JSONArray array, ArrayList<CategoryItem> into) {
        // The null check sits in the loop condition, so a missing array adds nothing. A non-object
        // element makes optJSONObject return null and the next line throw NullPointerException,
        // which parse catches, so one bad element turns the whole result into null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            into.add(new CategoryItem(item.optString("id"), item.optString("name"), item.optBoolean("compliance")));
        }
    }

    private static String text(JSONObject json, String key) {
        // isNull is true both for an absent key and for an explicit JSON null; any other value
        // comes back as text, so a number 5 reads as "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Integer number(JSONObject json, String key) {
        // optInt coerces the value: "3" gives 3, 2.7 gives 2, and a non-numeric string gives 0,
        // not null.
        return json.isNull(key) ? null : json.optInt(key);
    }

    public ArrayList<CategoryItem> getCategories() {
        return categories;
    }

    public ArrayList<CategoryItem> getAcademyCategories() {
        return academyCategories;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }

    public String getLicenceLink() {
        return licenceLink;
    }

    public Integer getCopyright() {
        return copyright;
    }

    public Integer getLicence() {
        return licence;
    }

    public Integer getLicence2() {
        return licence2;
    }

    public Integer getComplianceCourse() {
        return complianceCourse;
    }

    public Integer getCourseRating() {
        return courseRating;
    }

    public Integer getCourseDiscussions() {
        return courseDiscussions;
    }

    public Integer getExpirationMonths() {
        return expirationMonths;
    }
}
