/*
 * Turns the get_steps reply into page-level totals and an ordered list of CurriculumItem steps.
 * fromJson reads the status, then the data block, and builds one CurriculumItem per sections
 * element in reply order.
 */
package app.curriculum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

/**
 * A page of a curriculum's steps (get_steps): the reply's status and message, and data's progress,
 * completedTimes, totalTime and sections[] (CurriculumItem).
 */
public class CurriculumPage extends FileEntry {

    /**
     * A double, so a fraction such as 37.5 is kept, while each CurriculumItem holds its progress
     * as an int.
     */
    private double progress;
    private int completedTimes;
    private String totalTime;
    private ArrayList<CurriculumItem> sections = new ArrayList<>();

    /**
     * Returns null for null input or when any step throws.
     */
    public static CurriculumPage fromJson(JSONObject json) {
        if (json == null)
            return null;
        CurriculumPage page = new CurriculumPage();
        try {
            page.readStatus(json);
            JSONObject data = json.optJSONObject("data");
            // Without data the page is still returned, with progress and completedTimes at 0,
            // totalTime null rather than empty, and no sections.
            if (data != null) {
                page.progress = data.optDouble("progress", 0);
                page.completedTimes = data.optInt("completedTimes", 0);
                page.totalTime = data.optString("totalTime", "");
                JSONArray sections = data.optJSONArray("sections");
                for (int i = 0; sections != null && i < sections.length(); i++) {
                    // A non-object element makes getJSONObject throw, and the catch then discards
                    // the whole page.
                    page.sections.add(CurriculumItem.fromJson(sections.getJSONObject(i)));
                }
            }
            return page;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public double getProgress() {
        return progress;
    }

    public int getCompletedTimes() {
        return completedTimes;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public ArrayList<CurriculumItem> getSections() {
        // Returns the page's own list, so changes a caller makes to it show in this page.
        return sections;
    }
}
