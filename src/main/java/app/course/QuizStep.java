/*
 * Holds a quiz step's title, type, timing, position and outcome, and derives passing from the
 * stored result text rather than from the completed flag.
 */
package app.course;

public class QuizStep extends CourseNode{

    /**
     * Kept as a long, unlike the int duration in CatalogItem.
     */
    private long duration;
    private String title;
    private boolean required;
    private String result;
    private int position;
    private String type;
    private String subtitle;
    private boolean completed;

    @Override
    public boolean isPassed(){
        // Case-insensitive match on pass, so PASS and Pass count while a null result or any other
        // text, such as fail, does not; completed has no effect here.
        return "pass".equalsIgnoreCase(result);
    }

    public boolean isRequired() {
        return required;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getResult() {
        return result;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
