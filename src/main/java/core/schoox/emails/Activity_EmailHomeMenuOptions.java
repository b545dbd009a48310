/*
 * Sends an email link to one of the home menu screens. readUriParams maps the link's path to a
 * ScreenName value and reads acadId. retry confirms the academy, then tests the current academy's
 * feature flags for that screen, and openTarget starts Activity_Home with the screen as
 * "initialScreen". The two dashboard screens need a second, asynchronous check:
 * checkDashboardAccess loads the menu info and opens the target from its callback only when
 * dashboards are allowed. restoreState falls back to the application's current academy and the
 * home page when values are missing.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.Activity_Home;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import app.adminmenu.AcademyInfo;
import app.adminmenu.MenuLoadTask;

import org.json.JSONObject;

import qa.ScreenName;

public class Activity_EmailHomeMenuOptions extends Activity_EmailBase {

    private int academyId;
    private String initialScreen;

    /**
     * Starts the menu load for the application's current academy and returns false at once. The
     * access decision arrives only through onSuccess, so the return value says nothing about
     * access.
     */
    private boolean checkDashboardAccess() {

        MenuLoadTask menuLoadTask = new MenuLoadTask(Application_Pelviria.getInstance().getAcademy().getId(), new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                AcademyInfo acadInfo = AcademyInfo.parse(response);
                // When AcademyInfo.parse gives null, the flow ends silently with no message and no
                // navigation.
                if (acadInfo == null) {
                    return;
                }

                // The screen is checked again here because this runs later, on the callback. For a
                // screen other than the two dashboards nothing happens.
                if (initialScreen.equals(ScreenName.COMPLIANCE_DASHBOARD.value) ||
                        initialScreen.equals(ScreenName.EMPLOYEES_DASHBOARD.value)) {
                    // When dashboards are not accessible, no message is shown and the activity
                    // stays open.
                    if (acadInfo.canAccessDashboards()) {
                        openTarget();
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Any load failure shows the generic error message.
                AppUtils.showErrorMessage(Activity_EmailHomeMenuOptions.this);
            }
        });
        menuLoadTask.execute();
        return false;
    }

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        // Needs the base bundle to carry a "from" string. fromEmail is true only when that string
        // equals "email".
        bundle.putBoolean("fromEmail", bundle.getString("from").contentEquals("email"));
        bundle.putString("initialScreen", initialScreen);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.saveHomeMenuEmailState(bundle);
    }

    @Override
    protected void retry() {
        // Returns before any feature check, so a mismatched academy never reaches openTarget.
        if (!checkAcademyMatch(academyId)) {
            return;
        }

        boolean accessOk = false;
        // set while the dashboard access check runs in the background
        boolean pendingDashboardCheck = false;
        // Each screen is checked against flags of the academy the application currently holds. For
        // example, COURSES passes when either regular or training courses are enabled, while
        // TRAINING_COURSES needs training courses alone.
        if (initialScreen.equals(ScreenName.COURSES.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isCoursesEnabled() || Application_Pelviria.getInstance().getAcademy().isTrainingCoursesEnabled();
        } else if (initialScreen.equals(ScreenName.TRAINING_COURSES.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isTrainingCoursesEnabled();
        } else if (initialScreen.equals(ScreenName.CURRICULA.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isTrainingCurriculaEnabled() || Application_Pelviria.getInstance().getAcademy().isCurriculaEnabled();
        } else if (initialScreen.equals(ScreenName.GROUPS.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isGroupsEnabled();
        } else if (initialScreen.equals(ScreenName.HOME_PAGE.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isHomePageEnabled();
        } else if (initialScreen.equals(ScreenName.FEEDS.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isFeedsEnabled();
        } else if (initialScreen.equals(ScreenName.LEADERBOARD.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isLeaderboardEnabled();
        } else if (initialScreen.equals(ScreenName.MY_DASHBOARD.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isMyDashboardEnabled();
        } else if (initialScreen.equals(ScreenName.ADMIN.value)) {
            accessOk = Application_Pelviria.getInstance().getAcademy().isAdmin();
        } else if (initialScreen.equals(ScreenName.COMPLIANCE_DASHBOARD.value) ||
                initialScreen.equals(ScreenName.EMPLOYEES_DASHBOARD.value)) {
            // Dashboards first require admin. After that the asynchronous check decides, and
            // pendingDashboardCheck keeps the code below from opening the screen a second time.
            accessOk = Application_Pelviria.getInstance().getAcademy().isAdmin();
            if (accessOk) {
                checkDashboardAccess();
                pendingDashboardCheck = true;
            }
        }

        if (accessOk) {
            if (!pendingDashboardCheck) {
                openTarget();
            }
        } else {
            // A denied leaderboard or coaching screen ends with no message. COACHING has no branch
            // above, so it is decided only here. Every other denial, including an unknown screen,
            // shows the generic error.
            if (initialScreen.equals(ScreenName.LEADERBOARD.value)) {
                if (Application_Pelviria.getInstance().getAcademy().isLeaderboardEnabled()) {
                    openTarget();
                }
            } else if (initialScreen.equals(ScreenName.COACHING.value)) {
                if (Application_Pelviria.getInstance().getAcademy().isCoachingEnabled()) {
                    openTarget();
                }
            } else {
                AppUtils.showErrorMessage(this, AppUtils.translate("Something unexpected happened"));
            }
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_Home.class);
        Bundle extras = new Bundle();
        extras.putString("initialScreen", initialScreen);

        intent.putExtras(extras);
        // The base bundle's "retry" flag makes Activity_Home start in a new, cleared task.
        if (super.buildResumeBundle().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // -1 marks a missing id and is replaced with the application's current academy id.
        academyId = savedInstanceState.getInt("acadId", -1);
        if (academyId == -1) {
            academyId = ((Application_Pelviria) getApplicationContext()).getAcademy().getId();
        }
        // A missing screen defaults to the home page.
        initialScreen = savedInstanceState.getString("initialScreen", ScreenName.HOME_PAGE.value);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        try {
            // A missing acadId gives a null parameter, and that or a non-numeric value makes
            // parseInt throw, leaving -1.
            academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        } catch (Exception e) {
            academyId = -1;
        }

        // Paths are tested with contains, in this order, and the first match wins. For example,
        // "academies/panel/dashboard2/employee/training" resolves to MY_DASHBOARD before
        // "academies/panel/index.php" is ever tested.
        String path = data.getPath();
        if (path.contains("academies/courses")) {
            boolean mine = false;
            try {
                // Any integer other than -1 counts as mine. "mine=5" gives TRAINING_COURSES, while
                // "mine=-1" or a missing or non-numeric value gives COURSES.
                mine = Integer.parseInt(data.getQueryParameter("mine")) != -1;
            } catch (Exception ignored) {
            }

            if (mine) {
                initialScreen = ScreenName.TRAINING_COURSES.value;
            } else {
                initialScreen = ScreenName.COURSES.value;
            }
        } else if (path.contains("academies/tp")) {
            initialScreen = ScreenName.CURRICULA.value;
        } else if (path.contains("academies/groups")) {
            initialScreen = ScreenName.GROUPS.value;
        } else if (path.contains("academies/home")) {
            initialScreen = ScreenName.HOME_PAGE.value;
        } else if (path.contains("academies/wall")) {
            initialScreen = ScreenName.FEEDS.value;
        } else if (path.contains("gamification/leaderboard")) {
            initialScreen = ScreenName.LEADERBOARD.value;
        } else if (path.contains("academies/panel/dashboard2/employee/training")) {
            initialScreen = ScreenName.MY_DASHBOARD.value;
        } else if (path.contains("academies/panel/reporting-engine/list")) {
            initialScreen = ScreenName.ADMIN.value;
        } else if (path.contains("academies/panel/dashboard2/compliance/courses")) {
            initialScreen = ScreenName.COMPLIANCE_DASHBOARD.value;
        } else if (path.contains("academies/panel/index.php")) {
            initialScreen = ScreenName.EMPLOYEES_DASHBOARD.value;
        } else if (path.contains("courses/library/my")) {
            initialScreen = ScreenName.TRAINING_COURSES.value;
        } else {
            // Unrecognised paths open the home page.
            initialScreen = ScreenName.HOME_PAGE.value;
        }
    }

}
