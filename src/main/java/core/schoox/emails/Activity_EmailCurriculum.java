/*
 * Opens a curriculum card from a link URI. readUriParams takes an academy domain and a card id
 * from the path, or an academy id and plan id from query parameters when the link's source is
 * email. retry then either resolves the domain to an academy id through AcademyLookupTask or uses
 * the id it already holds. It passes that id to checkAcademyMatch, and only on a match calls
 * openTarget, which starts Activity_CurriculumCardNew and finishes this screen. The four fields
 * are written under the same keys to instance state and to the resume bundle, and restoreState
 * reads them back.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EmailCurriculum extends Activity_EmailBase
{
	/**
	 * Card id taken from the /card/ path segment or from the tpId query parameter; it reaches the
	 * card screen as the "id" extra.
	 */
	private long trainingPlanId;
	private String academyDomain;
	/**
	 * Assigned only by restoreState, so it stays 0 unless restored; it is passed on as the card's
	 * "invId" extra.
	 */
	private long invitationId;
	private long academyId;

	/**
	 * Activity Methods
	 */


    protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putLong("acadId", academyId);
		state.putLong("tpId", trainingPlanId);
		state.putLong("invId", invitationId);
		state.putString("academyDomain", academyDomain);
	}
	
	
	/**
	 * Uses the same keys as onSaveInstanceState and restoreState.
	 */
	@Override
	protected Bundle buildResumeBundle()
	{
		Bundle bundle = super.buildResumeBundle();
		bundle.putLong("acadId", academyId);
		bundle.putLong("tpId", trainingPlanId);
		bundle.putLong("invId", invitationId);
		bundle.putString("academyDomain", academyDomain);
		return bundle;
	}	
	
	@Override
	protected void prepareRetryState(Bundle bundle)
	{
		AppUtils.setCurriculumBundle(bundle);
	}
	
	@Override
	protected void retry()
	{		
		// When the link named a domain, the academy id has to come from the server before the
		// match check. Without one, academyId is whatever the query string or restored state
		// supplied.
		if (academyDomain != null)
		{
			AcademyLookupTask task = new AcademyLookupTask(academyDomain, new HttpHelper.ResponseCallback() {

				@Override
				public void onStart() {
					FileEntry file = new FileEntry();
					file.setEnabled(true);
				}

				@Override
				public void onSuccess(JSONObject response) {
					// Stays true unless every level of _embedded.academies[0] is present and the
					// target opened, so any missing piece shows the no-access message.
					boolean errorAccess = true;
					if (response != null)
					{
						if (response.has("_embedded")) {
							JSONObject embedded = response.optJSONObject("_embedded");
							if (embedded != null) {
								JSONArray academies = embedded.optJSONArray("academies");
								if (academies != null && academies.length() != 0) {
									JSONObject academy = academies.optJSONObject(0);
									if (academy != null) {
										// An academy entry without an id yields -1 here.
										academyId = academy.optLong("id", -1);
										// On a mismatch the callback returns before the no-access
										// message, so the only reaction is whatever
										// checkAcademyMatch itself does.
										if (!checkAcademyMatch(academyId)) {
											return;
										}
										openTarget();
										errorAccess = false;
									}
								}
							}
						}
					}

					if (errorAccess)
						AppUtils.showErrorMessage(Activity_EmailCurriculum.this, AppUtils.translate("You have no access to this learning path"));
				}

				@Override
				public void onError(String error) {
					FileEntry file = new FileEntry();
					file.setEnabled(false);
					file.setId(-1000);
					file.setName("Communication with server failed");
					AppUtils.showErrorMessage(Activity_EmailCurriculum.this, AppUtils.translate("Communication with server failed"));

				}

				@Override
				public void onFinish() {
					FileEntry file = new FileEntry();
					file.setEnabled(true);
				}
			});
			task.execute();
		}
		else
		{			
			if (!checkAcademyMatch(academyId)) return;
			openTarget();
		}
	}	
	@Override
	protected void readUriParams(Uri uri)
	{
		super.readUriParams(uri);

		// For a link such as .../academy/demo-1/card/42, group 1 is "demo-1". matches() requires
		// the whole string to fit, which the leading and trailing .* allow.
		Pattern pAcademy = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*");
		Matcher mAcademy = pAcademy.matcher(uri.toString());
		boolean match = mAcademy.matches();
		if(match)
		{
			academyDomain = mAcademy.group(1);
		}

		// For the same link, group 1 is "42". The group also admits letters and hyphens, and
		// Long.parseLong throws NumberFormatException on those.
		Pattern p = Pattern.compile(".*\\/card\\/([a-zA-Z0-9-]+)(\\/?).*");
		Matcher m = p.matcher(uri.toString());
		match = m.matches();
		if(match)
		{
			trainingPlanId = Long.parseLong(m.group(1) != null ? m.group(1):"0");
		}
		else if(uri.getQueryParameter("source").equalsIgnoreCase("email"))
		{
			// Reached only when the path has no /card/ segment and source is email; both ids then
			// come from query parameters.
			academyId = Integer.parseInt(uri.getQueryParameter("acadId"));
			trainingPlanId = Integer.parseInt(uri.getQueryParameter("tpId"));
		}
	}
	
	protected void openTarget()
	{
		super.openTarget();
		Intent intentOpenCurriculum = new Intent(this, Activity_CurriculumCardNew.class);
		Bundle extras = new Bundle();		
    	extras.putLong("id", trainingPlanId);
    	extras.putLong("invId", invitationId);
    	
    	// Calls the base class's bundle, not the override above, only to learn whether this launch
    	// is a retry. On a retry the card starts as the root of a fresh task.
    	Bundle bundle = super.buildResumeBundle();
    	if (bundle.getBoolean("retry"))
	    	intentOpenCurriculum.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
   
    	intentOpenCurriculum.putExtras(extras);
		startActivity(intentOpenCurriculum);
		// Finishing removes this routing screen, so Back does not return to it.
		finish();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		academyId = savedInstanceState.getLong("acadId");
		trainingPlanId = savedInstanceState.getLong("tpId");
		invitationId = savedInstanceState.getLong("invId");
		academyDomain = savedInstanceState.getString("academyDomain");
	}

	public static class AcademyLookupTask extends HttpHelper.JsonCallbackTask {

		private String domain;

		public AcademyLookupTask(String domain, HttpHelper.ResponseCallback callback) {
			super(callback);
			this.domain = domain;
		}

		@Override
		public String runInBackground(Void... voids) {
			// Queries academies by domain and asks only for the id and domain fields of each
			// match.
			String method = "api/v2/academies?domain=" + domain + "&fields=id,domain";
			String url = AppUtils.baseUrl + method;
			return HttpHelper.INSTANCE.doGetRequest(url, true);
		}
	}
}
