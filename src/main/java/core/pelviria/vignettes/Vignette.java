/*
 * Holds the description of a vignette read from JSON: its ids, type, course name, an assumption
 * text and a nested settings object. Vignette.parse copies each field, using a default for missing
 * keys, and hands the "settings" object to VignetteSettings.parse. Exceptions are logged and the
 * partly filled object is still returned.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;

import org.json.JSONObject;

import app.stream.BaseModel;

public class Vignette extends BaseModel {
    private long id;
    private long courseId;
    private int type;
    private String course;
    private String assumption;
    /**
     * Null when the JSON has no "settings" object, since optJSONObject returns null and
     * VignetteSettings.parse passes null through.
     */
    private VignetteSettings settings;

    public Vignette(JSONObject jObject) {
    }
public Vignette(){

    }
    public static Vignette parse(JSONObject jObject) {
        if (jObject == null) return null;
        Vignette vignette = new Vignette();
        try {
            // Missing or unconvertible numbers default to 0 and missing strings to an empty
            // string, so a JSON of {} gives id 0, courseId 0, type 0 and an empty course and
            // assumption.
            vignette.setId(jObject.optLong("id", 0));
            vignette.setCourseId(jObject.optLong("course_id", 0));
            vignette.setType(jObject.optInt("type", 0));
            vignette.setCourse(jObject.optString("course", ""));
            vignette.setAssumption(jObject.optString("assumption", ""));
            vignette.setSettings(VignetteSettings.parse(jObject.optJSONObject("settings")));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return vignette;
    }

    public String getAssumption() {
        return assumption;
    }

    public VignetteSettings getSettings() {
        return settings;
    }

    public void setAssumption(String assumption) {
        this.assumption = assumption;
}

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSettings(VignetteSettings settings) {
        this.settings = settings;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A separate class from VignetteResponse.VignetteSettings, holding ordering and skipping flags
     * parsed from snake_case keys; only isSkipSections can be read from outside.
     */
    public static class VignetteSettings extends BaseModel {
        private int orderSections;
        private int orderQuestions;
        private boolean skipSections;
        private boolean seeScore;

        public static VignetteSettings parse(JSONObject jObject) {
            if (jObject == null) return null;
            VignetteSettings settings = new VignetteSettings();

            try {
                settings.setOrderSections(jObject.optInt("order_sections", 0));
                settings.setOrderQuestions(jObject.optInt("order_questions", 0));
                // optBoolean also accepts the strings "true" and "false" and falls back to false
                // for anything else.
                settings.setSkipSections(jObject.optBoolean("skip_sections", false));
                settings.setSeeScore(jObject.optBoolean("see_score", false));

            } catch (Exception e) {
                AppUtils.logException(e);

            }
            return settings;
        }

        public boolean isSkipSections() {
            return skipSections;
        }

        public void setOrderQuestions(int orderQuestions) {
            this.orderQuestions = orderQuestions;
        }

        public void setOrderSections(int orderSections) {
            this.orderSections = orderSections;
        }

        public void setSeeScore(boolean seeScore) {
            this.seeScore = seeScore;
        }

        public void setSkipSections(boolean skipSections) {
            this.skipSections = skipSections;
        }
    }
}
