/*
 * Maps the reply's items array to a list of SupplementalItem objects, one per element and in the
 * same order, copying ten text fields that the getters return unchanged. Each field is read with
 * optString, so an absent key becomes an empty string, never null.
 */
package supplemental;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A supplemental material: what it is, where it opens and where its file downloads from.
 */
public class SupplementalItem implements Serializable {

    private String title;
    private String url;
    private String imageUrl;
    private String lectureTitle;
    private String courseTitle;
    private String date;
    private String downloadUrl;
    private String fileUrl;
    private String fileName;
    private String fileType;

    /** Reads the reply's items[]; each item's keys are named as its getters. */
    public static ArrayList<SupplementalItem> parseList(JSONObject json) {
        ArrayList<SupplementalItem> items = new ArrayList<>();
        // A missing items key, or one that is not an array, gives an empty list.
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            // For an element that is not an object, optJSONObject returns null and the next line
            // throws NullPointerException; parseList catches nothing, so the exception reaches the
            // caller.
            JSONObject itemObj = array.optJSONObject(i);
            SupplementalItem item = new SupplementalItem();
            item.title = itemObj.optString("title");
            item.url = itemObj.optString("url");
            item.imageUrl = itemObj.optString("imageUrl");
            item.lectureTitle = itemObj.optString("lectureTitle");
            item.courseTitle = itemObj.optString("courseTitle");
            // The date stays as the text the reply sends and is not parsed.
            item.date = itemObj.optString("date");
            item.downloadUrl = itemObj.optString("downloadUrl");
            item.fileUrl = itemObj.optString("fileUrl");
            item.fileName = itemObj.optString("fileName");
            item.fileType = itemObj.optString("fileType");
            items.add(item);
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getDate() {
        return date;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }
}
