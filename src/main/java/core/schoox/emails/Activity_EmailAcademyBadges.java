/*
 * Deep-link screen that opens the system badges view for the academy named in the link's acadId.
 * The base activity drives it: readUriParams or restoreState fill academyId, then onStart either
 * calls retry, which checks the academy and opens the target, or passes the resume bundle to
 * prepareRetryState to be kept until after login.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.profile.Activity_SystemBadges;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

public class Activity_EmailAcademyBadges extends Activity_EmailBase {
    /**
     * Academy id from the link, or -1 when acadId is missing or not a number; -1 passes
     * checkAcademyMatch because only positive ids are compared.
     */
    private int academyId;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle resumeBundle = super.buildResumeBundle();
        resumeBundle.putInt("acadId", this.academyId);
        return resumeBundle;
    }

    @Override
    protected void prepareRetryState(Bundle state) {
        AppUtils.setAcademyBadgesBundle(state);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(this.academyId)) {
            return;
        }
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intentOpen = new Intent(this, Activity_SystemBadges.class);
        Bundle bundleExtras = new Bundle();
        bundleExtras.putLong("userId", Application_Pelviria.getInstance().getCurrentUserId());
        bundleExtras.putLong("acadId", this.academyId);
        bundleExtras.putBoolean("games", true);
        intentOpen.putExtras(bundleExtras);
        // isRetry is private to the base class, so the flag is read back from the base bundle; on
        // a retry the badges screen becomes the root of a fresh task.
        if (super.buildResumeBundle().getBoolean("retry")) {
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intentOpen);
        finish();
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        this.academyId = state.getInt("acadId");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("acadId", this.academyId);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        try {
            this.academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        } catch (Exception e) {
            this.academyId = -1;
        }
    }
}
