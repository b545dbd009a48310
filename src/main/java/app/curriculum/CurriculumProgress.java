/*
 * Parses a curriculum progress response. The status and message go into FileEntry's id and name,
 * overall figures come from data.progressInfo, and course and section figures come straight from
 * data. Missing keys are replaced by defaults, so a response carrying only a status still yields
 * an object.
 */
package app.curriculum;

import org.json.JSONObject;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;

public class CurriculumProgress extends FileEntry {

    /**
     * These five fields are set only when data.progressInfo exists. Otherwise they keep the Java
     * defaults 0.0, 0.0, null, 0 and false, so totalTimeString is null there rather than the ""
     * used when progressInfo lacks that key.
     */
    private double progress;
    private double totalTime;
    private String totalTimeString;
    private long totalCompletions;
    private boolean completedByAdmin;

    /**
     * Set only when data exists; without it, courseTotalTime stays null rather than "".
     */
    private double courseProgress;
    private double sectionProgress;
    private String courseTotalTime;

    public static CurriculumProgress fromJson(JSONObject json) {
        if(json == null)
            return null;
        CurriculumProgress curriculumProgress = new CurriculumProgress();
        try
        {
            curriculumProgress.setId(json.optInt("status", 0));
            curriculumProgress.setName(json.optString("message", ""));
            // has() is true even for a JSON null value, and getJSONObject then throws; that
            // exception, or the same thing for a non-object "data" or "progressInfo", reaches the
            // catch and makes the whole parse return null.
            if( json.has("data") ) {
                JSONObject data = json.getJSONObject("data");
                if( data.has("progressInfo") ) {
                    JSONObject progressInfo = data.getJSONObject("progressInfo");
                    // optDouble keeps the fraction, so a progress of 42.7
                    // is stored as 42.7.
                    curriculumProgress.setProgress( progressInfo.optDouble("progress", 0.0) );
                    curriculumProgress.setTotalTime( progressInfo.optDouble("totalTime", 0.0) );
                    curriculumProgress.setTotalTimeString( progressInfo.optString("totalTimeString", "") );
                    curriculumProgress.setCompletedByAdmin( progressInfo.optBoolean("completedByAdmin", false) );
                    curriculumProgress.setTotalCompletions( progressInfo.optLong("totalCompletions", 0) );
                }
                // Read from data itself, not progressInfo. For example,
                // {"status":1,"data":{"courseProgress":50}} gives id 1, name "", courseProgress
                // 50.0, sectionProgress 0.0, courseTotalTime "", progress 0.0 and totalTimeString
                // null.
                curriculumProgress.setCourseProgress( data.optDouble("courseProgress", 0.0) );
                curriculumProgress.setSectionProgress( data.optDouble("sectionProgress", 0.0) );
                curriculumProgress.setCourseTotalTime( data.optString("courseTotalTime", "") );
            }
            return curriculumProgress;
        }
        catch(Exception e)
        {
            // Logged and turned into null, so callers must check for null as well as for a
            // non-success status.
            AppUtils.logException( e );
            return null;
        }
    }

    public double getCourseProgress() {
        return courseProgress;
    }

    public String getCourseTotalTime() {
        return courseTotalTime;
    }

    public double getSectionProgress() {
        return sectionProgress;
    }

    public double getProgress() {
        return progress;
    }

    public long getTotalCompletions() {
        return totalCompletions;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public void setCourseProgress(double courseProgress) {
        this.courseProgress = courseProgress;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    public void setSectionProgress(double sectionProgress) {
        this.sectionProgress = sectionProgress;
    }

    public void setCompletedByAdmin(boolean completedByAdmin) {
        this.completedByAdmin = completedByAdmin;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setTotalCompletions(long totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }
}
