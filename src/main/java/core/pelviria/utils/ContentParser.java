package core.pelviria.utils;

import categories.AssignmentItem;
import categories.Category;

import filters.LectureFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns library responses into model objects. A response without the list gives an empty one.
 */
public class ContentParser {

    /**
     * Reads "files": each pending file's id, status (the row type: 0 completed, 1 converting, 3
     * and 4 failed), filename, thumbnail, fileElementId and elementId.
     */
    public static ArrayList<AssignmentItem> parsePendingFiles(String response) {
        ArrayList<AssignmentItem> files = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("files");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AssignmentItem item = new AssignmentItem();
                item.setPendingId(json.optLong("id"));
                item.setStatus(json.optInt("status"));
                item.setFileName(json.optString("filename"));
                item.setThumbnailUrl(json.optString("thumbnail", null));
                item.setFileElementId(json.optLong("fileElementId"));
                item.setElementId(json.optLong("elementId"));
                files.add(item);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return files;
    }

    /**
     * Reads "categories": each category's id, name and parentId (-1 when missing).
     */
    public static ArrayList<Category> parseCategories(String response) {
        ArrayList<Category> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("categories");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Category category = new Category();
                category.setId(json.optInt("id"));
                category.setName(json.optString("name"));
                category.setParentId(json.optInt("parentId", -1));
                categories.add(category);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return categories;
    }

    /**
     * Reads the course card: the course's fields at the top level of the response. Null when the
     * response is not JSON.
     */
    public static LectureFilter parseCourseCard(String response) {
        try {
            return new LectureFilter(new JSONObject(response));
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Reads "tasks": each training task's id, parentId, name, completed, and its file's path and
     * url ("" when none).
     */
    public static ArrayList<training.Task> parseTasks(JSONObject response) throws JSONException {
        ArrayList<training.Task> tasks = new ArrayList<>();
        JSONArray array = response.getJSONArray("tasks");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            training.Task task = new training.Task();
            task.setId(json.optInt("id"));
            task.setParentId(json.optInt("parentId"));
            task.setName(json.optString("name"));
            task.setCompleted(json.optBoolean("completed"));
            task.setPath(json.optString("path"));
            task.setUrl(json.optString("url"));
            tasks.add(task);
        }
        return tasks;
    }
}
