/*
 * Opens an on-the-job training from an email link. readUriParams reads the academy, training id
 * and type, and notes whether the link points at the training dashboard page. retry checks the
 * academy and fetches the training list with JobTrainingFetchTask, whose parser picks the training
 * and calls openTarget. openTarget then chooses a screen from the user's role on that training.
 * openTarget relies on the fetch having set training first, and both share the activity's fields.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cf.JobTraining;

import core.pelviria.dashboard.employees.job_training.Activity_JobTrainingDashboardMembersListing;
import core.pelviria.job_training_new.Activity_JobTrainingMembers;
import core.schoox.job_training_new.job_training_card.Activity_JobTraining;
import core.pelviria.utils.AlertDialogFragment;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_EmailJobTraining extends Activity_EmailBase {
    /**
     * Set only by parseJobTrainings. openTarget dereferences it whenever academyId is not -1.
     */
    private JobTraining training;
    private int jobTrainingId;
    private int jobTrainingType;
    private int academyId;
    /**
     * Position of the chosen training in the fetched list.
     */
    private int trainingIndex;
    /**
     * True when the link URL contains the dashboard training page path. That path also serves as
     * this flag's bundle key.
     */
    private boolean fromDashboard = false;

    /**
     * Inner, non-static task, so its parser can write the activity's fields. The GET runs in the
     * background, and parsing, dialogs and openTarget run in onPostExecute on the main thread.
     */
    private class JobTrainingFetchTask extends AsyncTask<String, Void, String> {
        private String url;

        public JobTrainingFetchTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... voids) {
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String s) {
            parseJobTrainings(s);
        }

        protected void parseJobTrainings(String result) {
            Activity_EmailJobTraining self = Activity_EmailJobTraining.this;
            JSONObject response;
            try {
                // A null or non-JSON result throws into the catch, which shows the generic error.
                response = new JSONObject(result);
                // This is the "status" field of the body, not the HTTP status. Any value other
                // than 200 means no access, and a missing field throws into the generic error.
                int status = response.getInt("status");
                if (status != 200) {
                    AppUtils.showErrorMessage(self, AppUtils.translate("You have no access to this On-the-Job Training"));
                } else {
                    // A missing or non-object "data" field, or an empty parsed list, ends with no
                    // message and no navigation.
                    if (response.has("data") && response.optJSONObject("data") != null) {
                        JSONObject data = response.getJSONObject("data");

                        ArrayList<JobTraining> trainings = ContentParser.parseJobTrainingList(data);

                        if (!trainings.isEmpty()) {
                            // falls back to the first training when none matches the requested id
                            int index = 0;
                            // Matches by id, and the first match wins. With ids [7, 12, 30] and
                            // jid 12 the index is 1; with jid 99 it stays 0.
                            for (int i = 0; i < trainings.size(); i++) {
                                JobTraining checking = trainings.get(i);
                                if (checking.getId() == Activity_EmailJobTraining.this.jobTrainingId) {
                                    index = i;
                                    break;
                                }
                            }
                            trainingIndex = index;
                            training = trainings.get(index);
                            openTarget();
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.showErrorMessage(self);
            }
        }
    }

    @Override
    public void onAlertClick(String targetId, boolean positiveClick, Serializable data) {
        if (positiveClick) {
            switch (targetId) {
                case "errorDialog":
                    finish();
                    return;
            }
        }
    }

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putInt("acadId", academyId);
        bundle.putInt("jid", jobTrainingId);
        bundle.putInt("jtType", jobTrainingType);
        // The dashboard page path doubles as the bundle key, and restoreState reads the same key.
        bundle.putBoolean("/academies/panel/dashboard2/training/training.php", fromDashboard);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.setJobBundle(bundle);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(academyId)) {
            return;
        }
        // All three values are ints, so they are appended unencoded. acadId 5, jid 12 and type 0
        // give "...&acadId=5&jid=12&jtType=0".
        String jobTrainingUrlArgs = AppUtils.baseUrl
                + "ajax/ojt/actions.php?action=getJobTraining&page=jobTrainings&acadId=" + academyId
                + "&jid=" + jobTrainingId
                + "&jtType=" + jobTrainingType;

        new JobTrainingFetchTask(jobTrainingUrlArgs).execute();

    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = null;
        Bundle extras = new Bundle();
        // -1 means the link had no usable acadId and it was not replaced from the current academy.
        if (academyId == -1) {
            showErrorDialog(AppUtils.translate("Something unexpected happened"));
        } else {
            if (fromDashboard) {
                if (training.hasDashboardAccess()) {
                    // The members listing gets fixed zeros for task count and course id.
                    intent = new Intent(this, Activity_JobTrainingDashboardMembersListing.class);
                    extras.putInt("jobTrainingId", training.getId());
                    extras.putString("jobTrainingName", training.getTitle());
                    extras.putInt("jobTrainingTasks", 0);
                    extras.putLong("courseId", 0);
                    extras.putInt("jtType", jobTrainingType);
                } else {
                    showErrorDialog(AppUtils.translate("You have no access to this On-the-Job Training"));
                }
            } else {
                // Evaluator is tested before trainee, so a user with both roles gets the members
                // screen. A user with only dashboard access gets a non-cancelable alert, whose OK
                // button finishes the activity through onAlertClick.
                if (training.isEvaluator()) {
                    intent = new Intent(this, Activity_JobTrainingMembers.class);
                    extras.putSerializable("training", training);
                    extras.putString("actionBarTitle", training.getTitle());
                    extras.putString("jtTitle", training.getTitle());
                    extras.putInt("jtId", training.getId());
                    // The int flag counts only when it is exactly 1.
                    extras.putBoolean("canSeeEvaluation", training.getCanSeeEvaluation() == 1);
                    extras.putInt("jtType", jobTrainingType);
                } else if (training.isTrainee()) {
                    intent = new Intent(this, Activity_JobTraining.class);
                    extras.putLong("id", training.getId());
                    // The trainee is always the signed-in user.
                    extras.putLong("trainee_id", Application_Pelviria.getInstance().getCurrentUserId());
                    extras.putLong("jt_type", jobTrainingType);
                } else if (training.hasDashboardAccess()) {
                    DialogFragment alert = new AlertDialogFragment.Builder()
                            .setTargetId("errorDialog")
                            .setOkText(AppUtils.translate("OK"))
                            .setMessage(AppUtils.translate("You have no access to this On-the-Job Training"))
                            .build();
                    alert.show(getSupportFragmentManager(), "errorDialog");
                    alert.setCancelable(false);
                } else {
                    AppUtils.showErrorMessage(this, AppUtils.translate("Something unexpected happened"));
                }
            }

            // On every error branch intent stays null, so the activity stays open behind the
            // message.
            if (intent != null) {
                intent.putExtras(extras);
                if (super.buildResumeBundle().getBoolean("retry")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                startActivity(intent);
                finish();
            }
        }
    }
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        academyId = savedInstanceState.getInt("acadId");
        jobTrainingType = savedInstanceState.getInt("jtType");
        jobTrainingId = savedInstanceState.getInt("jid");
        // getInt returns 0 for a missing key, so only an explicit -1 is replaced with the current
        // academy id.
        if (academyId == -1) {
            academyId = ((Application_Pelviria) getApplicationContext()).getAcademy().getId();
        }
        fromDashboard = savedInstanceState.getBoolean("/academies/panel/dashboard2/training/training.php");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
        outState.putInt("jid", jobTrainingId);
        outState.putInt("jtType", jobTrainingType);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        try {
            // A missing or non-numeric acadId becomes -1, which openTarget treats as an error.
            academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        } catch (Exception e) {
            academyId = -1;
        }
        // jid is preferred, with training_id as the fallback. If neither is present,
        // Integer.parseInt receives null and throws NumberFormatException, which this method does
        // not catch.
        if (data.getQueryParameter("jid") != null) {
            jobTrainingId = Integer.parseInt(data.getQueryParameter("jid"));
        } else {
            jobTrainingId = Integer.parseInt(data.getQueryParameter("training_id"));
        }

        // A missing jtType means type 0.
        if (data.getQueryParameter("jtType") != null) {
            jobTrainingType = Integer.parseInt(data.getQueryParameter("jtType"));
        } else {
            jobTrainingType = 0;
        }


        // The URL is lowercased first, so the path match ignores case.
        fromDashboard = data.toString().toLowerCase().contains("/academies/panel/dashboard2/training/training.php");
    }

}
