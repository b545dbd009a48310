package jobtraining;

import org.json.JSONObject;

/**
 * A job training in the OJT dashboard's list: id, name, photo, number of tasks, its course (id and
 * name), type, number of users, and whether its row is the selected one.
 */
public class JobTrainingItem {

    private int id;
    private String name;
    private String photo;
    private int tasks;
    private long courseId;
    private String courseName;
    private int type;
    private int usersCount;
    private boolean selected;

    public static JobTrainingItem fromJson(JSONObject json) {
        JobTrainingItem item = new JobTrainingItem();
        item.id = json.optInt("id");
        item.name = json.optString("name");
        item.photo = json.optString("photo");
        item.tasks = json.optInt("tasks");
        item.courseId = json.optLong("courseId");
        item.courseName = json.optString("courseName");
        item.type = json.optInt("type");
        item.usersCount = json.optInt("usersCount");
        return item;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getTasks() {
        return tasks;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getType() {
        return type;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
