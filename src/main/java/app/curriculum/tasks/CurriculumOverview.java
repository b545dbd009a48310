package app.curriculum.tasks;

import org.json.JSONObject;

import core.pelviria.utils.FileEntry;

/**
 * One curriculum as the api/v2 curricula resource gives it: its id and title (as FileEntry's id
 * and name).
 */
public class CurriculumOverview extends FileEntry {

    public static CurriculumOverview fromJson(JSONObject json) {
        if (json == null)
            return null;
        CurriculumOverview overview = new CurriculumOverview();
        overview.setId(json.optInt("id", 0));
        overview.setName(json.optString("title", ""));
        return overview;
    }
}
