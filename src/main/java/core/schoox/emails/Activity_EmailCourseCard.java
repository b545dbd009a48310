/*
 * Handles a course-card link from an email. readUriParams takes the course and academy ids from
 * the link, or restoreState brings them back after recreation. retry then checks the academy and
 * starts FetchCourseCardTask, which fetches and parses the course in the background. Its
 * onPostExecute stores the result in course and either opens the card through openTarget or shows
 * a not-enrolled, deleted-course, retry or generic message. openTarget reads course, so it can
 * only run after a successful fetch.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.course_card.Activity_CourseCard;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

import filters.LectureFilter;

public class Activity_EmailCourseCard extends Activity_EmailBase {
    private int courseId;
    private LectureFilter course;
    /**
     * Academy id from the link. It is -1 when the link has none or it is not a number, and
     * restoreState replaces -1 with the application's current academy.
     */
    private int acadId;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putInt("courseid", courseId);
        bundle.putInt("acadId", acadId);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.setCourseBundle(bundle);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(acadId)) {
            return;
        }
        // The version is fixed at 2; courseId and acadId come from the link or from restored
        // state.
        String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_course_card&version=" + 2 + "&courseId=" + courseId + "&acadId=" + acadId;
        new FetchCourseCardTask(url).execute();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", course.getCourseId());
        bundle.putLong("courseAcademyId", course.getCourseAcademyId());
        bundle.putString("courseTitle", course.getTitle());
        bundle.putString("imageUrl", course.getImageUrl());
        bundle.putInt("progress", (int) course.getProgress());
        // On-demand wins over open. An on-demand course gets 4 even if it is open, an open course
        // that is not on demand gets 1, and any other course gets 2.
        bundle.putInt("mode", (course.isOnDemand()) ? 4 : (course.isOpen()) ? 1 : 2);
        bundle.putString("coupon", course.getCoupon());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        // NEW_TASK and CLEAR_TOP are always set. When the base bundle marks this launch as a
        // retry, CLEAR_TASK is added as well.
        boolean retry = super.buildResumeBundle().getBoolean("retry");
        if (retry) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        courseId = savedInstanceState.getInt("courseid");
        acadId = savedInstanceState.getInt("acadId", -1);
        // Saved state without acadId falls back to the academy held by the application object.
        if (acadId == -1) {
            Application_Pelviria application = (Application_Pelviria) getApplicationContext();
            acadId = application.getAcademy().getId();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseid", courseId);
        outState.putInt("acadId", acadId);
    }

    @Override
    protected void readUriParams(Uri uri) {
        super.readUriParams(uri);
        // Unlike acadId, cid has no fallback, so a missing or non-numeric cid makes parseInt throw
        // here.
        courseId = Integer.parseInt(uri.getQueryParameter("cid"));
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }

    private class FetchCourseCardTask extends AsyncTask<String, Void, LectureFilter> {
        private String url;
        /**
         * Set on the background thread and read in onPostExecute to tell a deleted course apart
         * from other failures.
         */
        private boolean notFound = false;

        public FetchCourseCardTask(String url) {
            this.url = url;
        }

        @Override
        protected LectureFilter doInBackground(String... params) {
            try {
                String response = HttpHelper.INSTANCE.doGetRequest(url, true);
                if (response != null) {
                    // A JSON body whose error text contains "not found", in any letter case, marks
                    // the course as deleted instead of being parsed.
                    if (new JSONObject(response).has("error") && (new JSONObject(response).getString("error").toLowerCase().contains("not found"))) {
                        notFound = true;
                        return null;
                    }
                    return ContentParser.parseCourseCard(response);
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Network, JSON and parsing failures all yield null. onPostExecute turns that into
                // a retry dialog when offline, or into a generic message otherwise.
                return null;
            }
        }

        @Override
        protected void onPostExecute(LectureFilter lectureFilter) {
            try {
                if (lectureFilter != null) {
                    course = lectureFilter;
                    // Access is refused only when the course is closed, the user is not its owner
                    // and the enrollment id is 0. A missing userid makes parseLong throw, which
                    // lands in the catch below.
                    if (!course.isOpen() && course.getOwnerId() != Long.parseLong(getAuthPrefs().getString("userid", "")) && course.getEnrollmentId() == 0) {
                        showErrorDialog(AppUtils.translate("You are not currently enrolled in this course"));
                    } else {
                        openTarget();
                    }
                } else if (notFound) {
                    showErrorDialog(AppUtils.translate("This course has been deleted by the instructor"));
                } else if (!AppUtils.isNetworkAvailable(Activity_EmailCourseCard.this)) {
                    showRetryDialog();
                } else {
                    AppUtils.showMessage(Activity_EmailCourseCard.this, AppUtils.translate("Something unexpected happened"));
                }
            } catch (Exception e) {
                AppUtils.showMessage(Activity_EmailCourseCard.this, AppUtils.translate("Something unexpected happened"));
            }
        }
    }
}
