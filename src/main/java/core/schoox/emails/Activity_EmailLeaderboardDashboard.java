/*
 * Opens a leaderboard dashboard from an email link once the academy matches, with no server call.
 * The leaderboard id, user id, academy id and type are written to the resume bundle and the saved
 * instance state under the same keys restoreState reads. openTarget packs the user id, academy id
 * and type into a LeaderboardState passed as the "state" extra, next to the leaderboard id.
 */
package core.schoox.emails;

import android.content.Intent;
import android.os.Bundle;

import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;

public class Activity_EmailLeaderboardDashboard extends Activity_EmailBase {
    private long leaderboardId;
    private long userId;
    private int academyId;
    private String type;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle bundle = super.buildResumeBundle();
        bundle.putLong("leaderboardId", leaderboardId);
        bundle.putLong("userId", userId);
        bundle.putInt("academyId", academyId);
        bundle.putString("type", type);
        return bundle;
    }

    @Override
    protected void prepareRetryState(Bundle bundle) {
        AppUtils.saveLeaderboardEmailState(bundle);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(academyId)) {
            return;
        }
        // No fetch is needed, so a matching academy opens the dashboard at once.
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Bundle extras = new Bundle();
        Intent intent = new Intent(this, Activity_LeaderboardDashboard.class);
        extras.putLong("leaderboardId", leaderboardId);

        Activity_LeaderboardDashboard.LeaderboardState state = new Activity_LeaderboardDashboard.LeaderboardState();
        state.academyId = academyId;
        state.userId = userId;
        state.type = type;

        extras.putSerializable("state", state);
        intent.putExtras(extras);
        // The base bundle's "retry" flag makes the dashboard start in a new, cleared task.
        if (super.buildResumeBundle().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        leaderboardId = savedInstanceState.getLong("leaderboardId");
        userId = savedInstanceState.getLong("userId");
        academyId = savedInstanceState.getInt("academyId");
        type = savedInstanceState.getString("type");
        // getInt returns 0 for a missing key, so only an explicit -1 is replaced with the
        // application's current academy id.
        if (academyId == -1) {
            academyId = ((Application_Pelviria) getApplicationContext()).getAcademy().getId();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("leaderboardId", leaderboardId);
        outState.putLong("userId", userId);
        outState.putInt("academyId", academyId);
        outState.putString("type", type);
    }
}
