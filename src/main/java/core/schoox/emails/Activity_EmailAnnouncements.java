/*
 * Deep-link screen that fetches one announcement by academy and announcement id and then shows it.
 * Both retry and prepareRetryState check that the link's academy matches the current one and start
 * AnnouncementTask. Its onPostExecute either opens the announcement screen through openTarget,
 * shows a no-access dialog, offers a retry dialog when the device is offline, or shows a toast.
 * The fetched announcement is kept in a field so openTarget can pass it on.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.announcements.Activity_Announcement;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.ContentParser;
import core.schoox.utils.HttpHelper;

import sa.Announcement;

public class Activity_EmailAnnouncements extends Activity_EmailBase {
    private int academyId;
    /**
     * Set only by AnnouncementTask after a successful parse; openTarget passes it on as a
     * serializable extra.
     */
    private Announcement announcement;
    private long announcementId;

    @Override
    protected Bundle buildResumeBundle() {
        Bundle resumeBundle = super.buildResumeBundle();
        resumeBundle.putInt("acadId", this.academyId);
        resumeBundle.putLong("announcementId", this.announcementId);
        return resumeBundle;
    }

    /**
     * Keeps no bundle for later; when the academy matches, it starts the same fetch that retry
     * starts.
     */
    @Override
    protected void prepareRetryState(Bundle state) {
        if (!checkAcademyMatch(this.academyId)) {
            return;
        }
        new AnnouncementTask(this.academyId, this.announcementId).execute(new String[0]);
    }

    @Override
    protected void retry() {
        if (!checkAcademyMatch(this.academyId)) {
            return;
        }
        new AnnouncementTask(this.academyId, this.announcementId).execute(new String[0]);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intentOpen = new Intent(this, Activity_Announcement.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("announcement", this.announcement);
        bundle.putInt("tab", 1);
        if (super.buildResumeBundle().getBoolean("retry")) {
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intentOpen.putExtras(bundle);
        startActivity(intentOpen);
        finish();
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);
        this.academyId = state.getInt("acadId");
        this.announcementId = state.getLong("announcementId");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("acadId", this.academyId);
        bundle.putLong("announcementId", this.announcementId);
    }

    @Override
    protected void readUriParams(Uri data) {
        super.readUriParams(data);
        // No try here: a missing or non-numeric parameter throws out of readUriParams into the
        // catch in the base onCreate.
        this.academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        this.announcementId = Integer.parseInt(data.getQueryParameter("announcementId"));
    }

    private class AnnouncementTask extends AsyncTask<String, Void, String> {
        private final int academyId;
        private final long announcementId;

        public AnnouncementTask(int acadId, long announcementId) {
            this.academyId = acadId;
            this.announcementId = announcementId;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = AppUtils.baseUrl + "mobile/announcements.php?action=getAnnouncement&acadId=" + this.academyId + "&announcementId=" + this.announcementId;
                // A NullPointerException during the request is logged and becomes a null result,
                // which skips the error check in onPostExecute and goes to parsing.
                return HttpHelper.INSTANCE.doGetRequest(url, true);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null body that contains "error" anywhere, or is exactly "[]" after trimming,
            // means the user cannot see this announcement.
            if (result != null && (result.trim().contains("error") || result.trim().equalsIgnoreCase("[]"))) {
                Activity_EmailAnnouncements.this.showErrorDialog(AppUtils.translate("You have no access to this announcement"));
                return;
            }
            Announcement parsed = ContentParser.parse(result, new Announcement());
            if (parsed != null) {
                // Success path: refresh the application's academy when it matches this id, keep
                // the announcement, then open it.
                Application_Pelviria.getInstance().refreshAcademyIfMatch(this.academyId);
                Activity_EmailAnnouncements.this.announcement = parsed;
                Activity_EmailAnnouncements.this.openTarget();
            } else {
                // Nothing parsed: an offline device gets the retry dialog, whose Retry button
                // calls retry and fetches again; online, only a toast appears and the screen
                // stays.
                if (!AppUtils.isNetworkAvailable(Activity_EmailAnnouncements.this)) {
                    Activity_EmailAnnouncements.this.showRetryDialog();
                    return;
                }
                AppUtils.showToast(Activity_EmailAnnouncements.this, AppUtils.translate("Something unexpected happened"));
            }
        }
    }
}
