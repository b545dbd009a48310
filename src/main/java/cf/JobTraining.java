package cf;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An on-the-job training as the job-training list gives it: id, title, the user's roles in it
 * (evaluator, trainee, dashboard access) and whether evaluations can be seen (1) or not.
 */
public class JobTraining implements Serializable {

    private int id;
    private String title;
    private boolean evaluator;
    private boolean trainee;
    private boolean dashboardAccess;
    private int canSeeEvaluation;

    public static JobTraining fromJson(JSONObject json) {
        JobTraining training = new JobTraining();
        training.id = json.optInt("id");
        training.title = json.optString("title");
        training.evaluator = json.optBoolean("isEvaluator");
        training.trainee = json.optBoolean("isTrainee");
        training.dashboardAccess = json.optBoolean("hasDashboardAccess");
        training.canSeeEvaluation = json.optInt("canSeeEvaluation");
        return training;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEvaluator() {
        return evaluator;
    }

    public boolean isTrainee() {
        return trainee;
    }

    public boolean hasDashboardAccess() {
        return dashboardAccess;
    }

    public int getCanSeeEvaluation() {
        return canSeeEvaluation;
    }
}
