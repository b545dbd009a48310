package core.pelviria.utils;

import categories.AssignmentItem;
import categories.Category;
import categories.ContentItem;
import categories.LanguageOption;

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

    /**
     * Reads one library element: its id, name, description, links, file facts, language
     * ({id, name}), creator, views, course use, favourite and rating state, and ownership.
     */
    public static ContentItem parseItem(JSONObject json) {
        ContentItem item = new ContentItem();
        item.setId(json.optInt("id"));
        item.setName(json.optString("name"));
        item.setDescription(json.optString("description", null));
        item.setPermanentLink(json.optString("permanentLink", null));
        item.setFileUrl(json.optString("fileUrl", null));
        item.setFileType(json.optString("fileType", null));
        item.setFileTypeName(json.optString("fileTypeName", null));
        item.setFileExtension(json.optString("fileExtension", null));
        item.setFileSize(json.optString("fileSize", null));
        item.setDurationSeconds(json.optInt("duration"));
        JSONObject language = json.optJSONObject("language");
        if (language != null) {
            LanguageOption option = new LanguageOption();
            option.setId(language.optString("id"));
            option.setLanguageName(language.optString("name"));
            item.setLanguage(option);
        }
        item.setUploadDate(json.optString("uploadDate", null));
        item.setCreatorId(json.optInt("creatorId"));
        item.setFirstName(json.optString("firstName", null));
        item.setLastName(json.optString("lastName", null));
        item.setViewCount(json.optInt("views"));
        item.setLecture(json.optBoolean("isLecture"));
        item.setSupplemental(json.optBoolean("isSupplemental"));
        item.setFavouriteEnabled(json.optBoolean("favoriteEnabled"));
        item.setFavourite(json.optBoolean("isFavorite"));
        item.setRatable(json.optBoolean("ratable"));
        item.setAverageRating(json.optDouble("rating", 0));
        item.setUserRating(json.optInt("userRating"));
        item.setOwnedByUser(json.optBoolean("isOwner"));
        item.setShared(json.optBoolean("isShared"));
        item.setInCourse(json.optBoolean("inCourse"));
        return item;
    }

    /** The announcement for a reply that is a JSON object; null otherwise. */
    public static sa.Announcement parse(String response, sa.Announcement announcement) {
        return AppUtils.parseResponse(response) == null ? null : announcement;
    }

    /** The library elements of a get_elements answer ("items"), or null when it has none. */
    public static ArrayList<ContentItem> parseElements(JSONObject response) throws JSONException {
        JSONArray jItems = response.optJSONArray("items");
        if (jItems == null)
            return null;
        ArrayList<ContentItem> items = new ArrayList<>();
        for (int i = 0; i < jItems.length(); i++) {
            items.add(parseItem(jItems.getJSONObject(i)));
        }
        return items;
    }

    //region ----------------- WALL ---------------------

    /**
     * A link preview from api/v1/bookmark/parse, in the fields the wall post sends back: photo is
     * the title, userName the description, dateAdd the link, comments the images and likesText the
     * provider. Null when the answer is not JSON.
     */
    public static app.stream.StreamPostInfo parsePost(String response) {
        try {
            JSONObject json = new JSONObject(response);
            app.stream.StreamPostInfo info = new app.stream.StreamPostInfo();
            info.setPhoto(json.optString("title"));
            info.setUserName(json.optString("description"));
            info.setDateAdd(json.optString("link"));
            info.setLikesText(json.optString("provider"));
            ArrayList images = new ArrayList();
            JSONArray list = json.optJSONArray("images");
            for (int i = 0; list != null && i < list.length(); i++) {
                images.add(list.optString(i));
            }
            info.setComments(images);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    //endregion

    //region ----------------- JOB TRAINING ---------------------

    /** The job trainings of a getJobTraining answer's data (its list "jobTrainings"). */
    public static ArrayList<cf.JobTraining> parseJobTrainingList(JSONObject data) throws JSONException {
        ArrayList<cf.JobTraining> trainings = new ArrayList<>();
        JSONArray list = data.optJSONArray("jobTrainings");
        for (int i = 0; list != null && i < list.length(); i++) {
            trainings.add(cf.JobTraining.fromJson(list.getJSONObject(i)));
        }
        return trainings;
    }

    //endregion
}
