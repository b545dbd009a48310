/*
 * Parses the server's vignette response envelope: a status and a message, plus an optional data
 * object whose vignette, settings, extra, stats and updateVignette parts each go to their own
 * parser. The status and message are stored in the id and name fields inherited from FileEntry,
 * and the entry is marked disabled before parsing. The nested Score, VignetteSettings and
 * VignetteStats classes turn the settings and result parts into plain holders.
 */
package core.pelviria.vignettes;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

import org.json.JSONObject;

import app.stream.BaseModel;
import model.VignetteUpdate;

public class VignetteResponse extends FileEntry {
    private Vignette vignette;
    /**
     * This is the nested VignetteResponse.VignetteSettings, not Vignette.VignetteSettings; the two
     * parse different keys.
     */
    private VignetteSettings settings;
    private VignetteExtra extra;
    private VignetteStats stats;
    private VignetteUpdate update;

    /**
     * Returns null only for null input; any other input gives a response, with each part left null
     * when its key is absent or its value is not an object.
     */
    public static VignetteResponse parseResponse(JSONObject jObject) {
        if (jObject == null) return null;
        VignetteResponse response = new VignetteResponse();
        response.setEnabled(false);

        try {
            // Example: {"status":1,"message":"ok"} gives id 1 and name "ok", with no parts set.
            response.setId(jObject.optInt("status", 0));
            response.setName(jObject.optString("message", ""));
            // Each part needs both the key and an object value; a key holding null or a string is
            // skipped without error.
            if (jObject.has("data")) {
                JSONObject data = jObject.optJSONObject("data");
                if (data != null) {
                    if (data.has("vignette")) {
                        JSONObject vJson = data.optJSONObject("vignette");
                        if (vJson != null) response.setVignette(Vignette.parse(vJson));
                    }
                    if (data.has("settings")) {
                        JSONObject vJson = data.optJSONObject("settings");
                        if (vJson != null) response.setSettings(VignetteSettings.parse(vJson));
                    }
                    if (data.has("extra")) {
                        JSONObject vJson = data.optJSONObject("extra");
                        if (vJson != null) response.setExtra(VignetteExtra.parse(vJson));
                    }
                    if (data.has("stats")) {
                        JSONObject vJson = data.optJSONObject("stats");
                        if (vJson != null) response.setStats(VignetteStats.parse(vJson));
                    }
                    if (data.has("updateVignette")) {
                        JSONObject vJson = data.optJSONObject("updateVignette");
                        if (vJson != null) response.setUpdate(VignetteUpdate.parse(vJson));
                    }
                }
            }

        } catch (Exception e) {
            AppUtils.logException(e);

        }
        return response;
    }

    public VignetteSettings getSettings() {
        return settings;
    }

    public VignetteStats getStats() {
        return stats;
    }

    public VignetteUpdate getUpdate() {
        return update;
    }

    public void setExtra(VignetteExtra extra) {
        this.extra = extra;
    }

    public void setSettings(VignetteSettings settings) {
        this.settings = settings;
    }

    public void setStats(VignetteStats stats) {
        this.stats = stats;
    }

    public void setUpdate(VignetteUpdate update) {
        this.update = update;
    }

    public void setVignette(Vignette vignette) {
        this.vignette = vignette;
    }

    /**
     * Holds a label, a percent and an image field, all as strings; of these, only getPercent can
     * be read.
     */
    public static class Score extends BaseModel {
        private String label;
        private String percent;
        private String percentImg;

        /**
         * Values are kept as strings, so a percent such as "75" or "75%" is stored as given;
         * missing keys become empty strings.
         */
        public static Score parse(JSONObject jObject) {
            if (jObject == null) return null;
            Score score = new Score();
            try {
                score.setLabel(jObject.optString("label", ""));
                score.setPercent(jObject.optString("percent", ""));
                score.setPercentImg(jObject.optString("percent_img", ""));
            } catch (Exception e) {
                AppUtils.logException(e);

            }
            return score;
        }

        public String getPercent() {
            return percent;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setPercentImg(String percentImg) {
            this.percentImg = percentImg;
        }
    }

    /**
     * Reads only the hide_score and review keys; when hide_score is absent, hideScore stays false
     * and review stays null.
     */
    public static class VignetteSettings extends BaseModel {
        private boolean hideScore;
        private String review;

        public static VignetteSettings parse(JSONObject jObject) {
            if (jObject == null) return null;
            VignetteSettings settings = new VignetteSettings();

            try {
                if (jObject.has("hide_score")) {
                    // optString turns a JSON boolean into its text, so both true and "true" reach
                    // the check below.
                    String hide_score = jObject.optString("hide_score", "");
                    // Case is ignored, so "FALSE" gives hideScore false, and review is then read
                    // only if that key exists.
                    if (hide_score.equalsIgnoreCase("true") || hide_score.equalsIgnoreCase("false")) {
                        settings.setHideScore(Boolean.parseBoolean(hide_score));
                        if (jObject.has("review"))
                            settings.setReview(jObject.optString("review", ""));
                    } else {
                        // Any other value, such as "later", hides the score and is itself stored
                        // as the review text; the review key is not read on this path.
                        settings.setHideScore(true);
                        settings.setReview(hide_score);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);

            }
            return settings;
        }

        public String getReview() {
            return review;
        }

        public boolean getHideScore() {
            return hideScore;
        }

        public void setHideScore(boolean hideScore) {
            this.hideScore = hideScore;
        }

        public void setReview(String review) {
            this.review = review;
        }
    }

    public static class VignetteStats extends BaseModel {
        private Score passingScore;
        private boolean passed;
        private Score attemptScore;

        /**
         * Each field is set only when its key exists, so passed stays false otherwise; a score key
         * whose value is not an object yields a null Score.
         */
        public static VignetteStats parse(JSONObject jObject) {
            if (jObject == null) return null;
            VignetteStats stats = new VignetteStats();
            try {
                if (jObject.has("passed")) {
                    stats.setPassed(jObject.optBoolean("passed", false));
                }
                if (jObject.has("attempt_score")) {
                    stats.setAttemptScore(Score.parse(jObject.optJSONObject("attempt_score")));
                }
                if (jObject.has("passing_score")) {
                    stats.setPassingScore(Score.parse(jObject.optJSONObject("passing_score")));
                }
            } catch (Exception e) {
                AppUtils.logException(e);

            }
            return stats;
        }

        public Score getAttemptScore() {
            return attemptScore;
        }

        public Score getPassingScore() {
            return passingScore;
        }

        public boolean isPassed() {
            return passed;
        }

        public void setAttemptScore(Score attemptScore) {
            this.attemptScore = attemptScore;
        }

        public void setPassed(boolean passed) {
            this.passed = passed;
        }

        public void setPassingScore(Score passingScore) {
            this.passingScore = passingScore;
        }
    }
}
