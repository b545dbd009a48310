/*
 * Routes an email link to one of three member-listing dashboards: course, exam or curriculum.
 * readUriParams reads the ids, the academy and an optional coupon from the link. retry checks the
 * academy and, if at least one id is positive, starts CheckDashboardPermissionTask. That task asks
 * the server whether the user may see the dashboard, stores the returned title and calls
 * openTarget, which starts the listing and finishes this activity. The ids are tested in the same
 * order everywhere (course, then exam, then curriculum), so a link carrying several ids leads to
 * the course dashboard.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.dashboard.employees.course.Activity_CourseDashboardMembersListing;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumDashboardMembersListing;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboardMembersListing;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class Activity_EmailCourseDashboard extends Activity_EmailBase {
    private int courseId;
    private int examId;
    private int acadId;
    private int curriculumId;
    /**
     * The three names are filled only from the permission response and are not written to instance
     * state. They hold values only after a successful check.
     */
    private String courseName;
    private String examName;
    private String curriculumName;
    /**
     * Optional coupon from the link. It is sent only with the course permission check.
     */
    private String couponCode;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putInt("course_id", courseId);
        bundle.putInt("exam_id", examId);
        bundle.putInt("acadId", acadId);
        bundle.putString("couponCode", couponCode);
        bundle.putInt("curriculumId", curriculumId);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.setDashboardBundle(bundle);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(acadId)) {
            return;
        }
        // When every id is 0, because it was missing or unparsable in the link, there is nothing
        // to open and a generic error is shown instead.
        if (courseId > 0 || examId > 0 || curriculumId > 0) {
            new CheckDashboardPermissionTask(examId, courseId, couponCode, curriculumId).execute();
        } else {
            AppUtils.showErrorMessage(this);
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        // Uses the same priority as the permission task: a positive courseId wins even if examId
        // or curriculumId is also set. If no id is positive, nothing is started and this activity
        // stays open.
        if (courseId > 0) {
            Intent intent = new Intent(Activity_EmailCourseDashboard.this, Activity_CourseDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("courseId", courseId);
            bundle.putString("courseName", courseName);
            // Only the course listing also receives complianceDashboard, which is set to 0 here.
            bundle.putInt("complianceDashboard", 0);
            intent.putExtras(bundle);
            // The task-clearing flags are added only when the base bundle marks this launch as a
            // retry. Otherwise the listing opens on top of the current task.
            boolean retry = super.buildResumeBundle().getBoolean("retry");
            if (retry) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            finish();
        } else if (examId > 0) {
            Intent intent = new Intent(Activity_EmailCourseDashboard.this, Activity_ExamsDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("examId", examId);
            bundle.putString("examName", examName);
            intent.putExtras(bundle);
            boolean retry = super.buildResumeBundle().getBoolean("retry");
            if (retry) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            finish();
        } else if (curriculumId > 0) {
            Intent intent = new Intent(Activity_EmailCourseDashboard.this, Activity_CurriculumDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("curriculumId", curriculumId);
            bundle.putString("curriculumName", curriculumName);
            intent.putExtras(bundle);
            boolean retry = super.buildResumeBundle().getBoolean("retry");
            if (retry) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        courseId = savedInstanceState.getInt("course_id");
        curriculumId = savedInstanceState.getInt("curriculumId");
        examId = savedInstanceState.getInt("exam_id");
        // A missing acadId defaults to 0 here, whereas readUriParams uses -1.
        acadId = savedInstanceState.getInt("acadId");
        couponCode = savedInstanceState.getString("couponCode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putInt("course_id", courseId);
        outState.putInt("exam_id", examId);
        outState.putString("couponCode", couponCode);
        outState.putInt("curriculumId", curriculumId);
    }

    @Override
    protected void readUriParams(Uri uri) {
        super.readUriParams(uri);
        // Get course id, exam id
        try {
            // Each id is parsed in its own try, so one bad parameter falls back to 0 without
            // affecting the others. For example, ?exam_id=9 gives examId 9 and courseId 0.
            courseId = Integer.parseInt(uri.getQueryParameter("course_id"));
        } catch (Exception e) {
            courseId = 0;
        }
        try {
            examId = Integer.parseInt(uri.getQueryParameter("exam_id"));
        } catch (Exception e) {
            examId = 0;
        }
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
        try {
            // getQueryParameter returns null when the parameter is absent, and the permission URL
            // then leaves the coupon out.
            couponCode = uri.getQueryParameter("couponCode");
        } catch (Exception e) {
            couponCode = null;
        }
        try {
            curriculumId = Integer.parseInt(uri.getQueryParameter("curriculumId"));
        } catch (Exception e) {
            curriculumId = 0;
        }
    }

    protected class CheckDashboardPermissionTask extends AsyncTask<String, Void, String> {
        private String url;

        /**
         * Builds the URL from the arguments plus the outer acadId. url stays null if no id is
         * positive, a case retry excludes before creating the task.
         */
        CheckDashboardPermissionTask(int examId, int courseId, String couponCode, int curriculumId) {
            super();
            if (courseId > 0) {
                url = AppUtils.baseUrl + "mobile/dashboard.php?action=check_permission_course_dashboard&acadId=" + acadId + "&courseId=" + courseId;
                if (couponCode != null) {
                    url += "&couponCode=" + couponCode;
                }
            } else if (examId > 0) {
                url = AppUtils.baseUrl + "mobile/dashboard.php?action=check_permission_exam_dashboard&acadId=" + acadId + "&examId=" + examId;
            } else if (curriculumId > 0) {
                // mobile/dashboard.php?action=check_permission_curriculum_dashboard&acadId=&tpId=
                url = AppUtils.baseUrl + "mobile/dashboard.php?action=check_permission_curriculum_dashboard&acadId=" + acadId + "&tpId=" + curriculumId;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. A null result from the helper reaches onPostExecute as a
            // failed request.
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response == null) {
                AppUtils.showErrorMessage(Activity_EmailCourseDashboard.this);
                return;
            }
            try {
                if (courseId > 0) {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    // Access is denied whenever the data object has an error key. Otherwise its
                    // title becomes the dashboard name, or an empty string when title is missing.
                    if (data.has("error") && data.get("error") != null) {
                        AppUtils.showMessage(Activity_EmailCourseDashboard.this, "No access");
                    } else {
                        courseName = data.optString("title");
                        openTarget();
                    }
                } else if (examId > 0) {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data.has("error") && data.get("error") != null) {
                        AppUtils.showMessage(Activity_EmailCourseDashboard.this, "No access");
                    } else {
                        examName = data.optString("title");
                        openTarget();
                    }
                } else if (curriculumId > 0) {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data.has("error") && data.get("error") != null) {
                        AppUtils.showMessage(Activity_EmailCourseDashboard.this, "No access");
                    } else {
                        curriculumName = data.optString("title");
                        openTarget();
                    }
                }
            } catch (Exception e) {
                AppUtils.logError(e);
                AppUtils.showErrorMessage(Activity_EmailCourseDashboard.this);
            }
        }
    }
}
