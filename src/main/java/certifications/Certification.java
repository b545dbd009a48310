/*
 * Turns JSON text into Certification records. parse reads one object's fields into a new instance.
 * parseList walks a JSON array, turns each element back into text and hands it to parse, keeping
 * only the elements that parse accepts. Missing keys become empty strings or false rather than
 * failures, while text that is not valid JSON gives null from parse or an empty list from
 * parseList. The class is Serializable, which lets CertificationsFragment put an instance into a
 * Bundle.
 */
package certifications;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Certification implements Serializable {

    private String type;
    private String name;
    private String completedDate;
    private String fileUrl;
    private String instructor;
    private boolean expired;
    private String courseUrl;
    private String imageUrl;

    /**
     * Returns null both for null input and for text that is not a JSON object, and drops the
     * exception without logging it. Keys map as completedUTC to completedDate, url to fileUrl, by
     * to instructor and image to imageUrl.
     */
    public static Certification parse(String object) {
        if (object == null) {
            return null;
        }

        Certification certification = new Certification();

        try {
            JSONObject o = new JSONObject(object);
            // optString and optBoolean do not throw on a missing key: an absent string becomes ""
            // and an absent flag becomes false, so a partial object still produces a
            // certification.
            certification.setType(o.optString("type"));
            certification.setName(o.optString("name"));
            certification.setCompletedDate(o.optString("completedUTC"));
            certification.setFileUrl(o.optString("url"));
            certification.setInstructor(o.optString("by"));
            certification.setExpired(o.optBoolean("expired"));
            certification.setCourseUrl(o.optString("courseUrl"));
            certification.setImageUrl(o.optString("image"));
            return certification;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Elements are converted back to text and parsed one by one, and any element that parse
     * rejects is skipped. For [{"name":"A"}, 5, {"name":"B"}] the number 5 is not an object, so
     * parse returns null and the result holds two certifications.
     */
    public static List parseList(String json) {
        List list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Certification certification = parse(array.get(i).toString());
                if (certification != null) {
                    list.add(certification);
                }
            }

            return list;
        } catch (JSONException e) {
            // A malformed array is logged and answered with a new empty list, so this path returns
            // an empty list rather than null.
            AppUtils.logException(e);
        }

        return new ArrayList();
    }

    public String getInstructor() {
        return instructor;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
