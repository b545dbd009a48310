/*
 * Routes an event link to either an event-bundle screen or a single event card. readUriParams
 * takes the event id, infers the event type and the bundle flag from the path, and reads an
 * optional academy id. retry checks the academy, then queries the server through EventLookupTask
 * for bundles or EventBasicInfoTask otherwise. Only a usable reply leads to openTarget, which
 * starts the chosen screen and finishes this one. Failed lookups end in a no-access message, a
 * no-access dialog, or a retry dialog.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.events.eventBundle.Activity_EventBundle;
import core.pelviria.events.eventCard.Activity_EventCard;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import eventbundles.EventValidator;
import app.event.EventBasicInfoTask;
import app.event.EventInfo;

public class Activity_EmailEvent extends Activity_EmailBase
{
	private long eventId;
	/**
	 * Either 0 or 1; requests send 0 as ilt_event and any other value as vc_event.
	 */
	private int eventType;
	private String alert;
	private boolean isBundle;
	/**
	 * -1 when the link carried no valid acadId.
	 */
	private long academyId;
	/**
	 * Activity Methods
	 */

	@Override
    protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putLong("id", eventId);
		state.putInt("event_type", eventType);
		state.putString("alert", alert);
		state.putBoolean("is_bundle", isBundle);
		state.putLong("acadId", academyId);
	}
	
	
	@Override
	protected Bundle buildResumeBundle()
	{
		Bundle bundle = super.buildResumeBundle();
		bundle.putLong("id", eventId);
		bundle.putInt("event_type", eventType);
		bundle.putString("alert", alert);
		bundle.putBoolean("is_bundle", isBundle);
		bundle.putLong("acadId", academyId);
		return bundle;
	}	
	
	@Override
	protected void prepareRetryState(Bundle bundle)
	{
		AppUtils.setEventBundle(bundle);
	}
	
	@Override
	protected void retry()
	{	
		// Stops before any request when checkAcademyMatch fails.
		if (!checkAcademyMatch(academyId)) return;
		if (isBundle)
		{
			// Example: a bundle link whose path contains "virtual", with eventId 12, gives type 1
			// and requests the landing page with type=vc_event&masterId=12.
			String eType = (eventType == 0) ? "ilt_event" : "vc_event";
			String url = AppUtils.baseUrl+"mobile/events.php?action=get_bundle_landing_page&type="+eType+"&masterId="+eventId;
	    	EventLookupTask task = new EventLookupTask(url, eventType);
			task.execute();
		}
		else
		{
			HashMap<String, String> map = new HashMap<>();
			map.put("eventId", String.valueOf(eventId));
			map.put("eventType", eventType == 0 ? "ilt_event" : "vc_event");
			EventBasicInfoTask task = new EventBasicInfoTask(map, new HttpHelper.ResponseCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(JSONObject response) {
					EventInfo event = EventInfo.fromJson(response);
					if (event != null)
					{
						// The event type the server reports replaces the one inferred from the
						// path before the card opens.
						eventType = event.getEventType();
						openTarget();
					}
					else
					{
						Activity_EmailEvent.this.showErrorDialog(
								AppUtils.translate("You have no access to this event"));
					}

				}

				@Override
				public void onError(String error) {
					FileEntry file = new EventInfo();
					file.setEnabled(false);
					file.setId(-1000);
					file.setName("Communication with server failed");
					Activity_EmailEvent.this.showRetryDialog();

				}

				@Override
				public void onFinish() {

				}
			});
			task.execute();

		}
	}
	

	@Override
	protected void readUriParams(Uri uri)
	{
		super.readUriParams(uri);
		String path = uri.getPath();
		eventId = Long.parseLong(uri.getQueryParameter("eventId"));
		// Only the path is inspected: "virtual" anywhere in it sets type 1, and "bundle.php" marks
		// a bundle. A missing or non-numeric eventId makes Long.parseLong throw.
		eventType = path.contains("virtual") ? 1 : 0;
		alert = uri.getQueryParameter("alert");
		isBundle = path.contains("bundle.php");
		try {
			// A missing or malformed acadId falls back to -1 instead of failing the launch.
			academyId = Long.parseLong(uri.getQueryParameter("acadId"));
		} catch (Exception e) {
			academyId = -1;
		}

	}

	@Override
	protected void openTarget()
	{
		super.openTarget();
		Bundle extras = new Bundle();
		Intent intentOpenEvent;
		// Bundles open at their first item (sequential_index 0), keyed by master_id. Single events
		// get eventId and eventType. Both carry is_bundle.
		if (isBundle)
		{
			intentOpenEvent = new Intent(this, Activity_EventBundle.class);
			extras.putLong("master_id", eventId);
			extras.putInt("sequential_index", 0);
			extras.putInt("type", eventType);
		}
		else
		{
			intentOpenEvent = new Intent(this, Activity_EventCard.class);
			extras.putLong("eventId", eventId);
			extras.putInt("eventType", eventType);
		}
		extras.putBoolean("is_bundle", isBundle);
		intentOpenEvent.putExtras(extras);

		// Calls the base-class bundle only for its retry flag; on a retry the target starts as the
		// root of a fresh task.
		Bundle bundle = super.buildResumeBundle();
		if (bundle.getBoolean("retry"))
			intentOpenEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intentOpenEvent);
		finish();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		eventId = savedInstanceState.getLong("id");
		eventType = savedInstanceState.getInt("event_type");
		alert = savedInstanceState.getString("alert");
		isBundle = savedInstanceState.getBoolean("is_bundle");
		// A missing key and a saved -1 both fall back to the academy the application currently
		// holds.
		academyId = savedInstanceState.getLong("acadId", -1);
		if (academyId == -1)
			academyId = ((Application_Pelviria) getApplicationContext()).getAcademy().getId();
	}

	private class EventLookupTask extends AsyncTask<String, Void, String> {
		private String url;
		/**
		 * Copy of the type taken at construction; it shadows the outer field and is the type
		 * EventValidator checks the reply against.
		 */
		private int eventType;
		
		EventLookupTask(String url, int eventType)
		{
			this.url = url;
			this.eventType = eventType;
		}
		
		protected String doInBackground(String... params) {

			return HttpHelper.INSTANCE.doGetRequest(url, true);
		}

		@Override
		protected void onPostExecute(String result) {
			// A trimmed reply counts as no access if it contains "error" (case-sensitive), equals
			// "error" in any case, or equals an empty JSON array. A null reply skips this test and
			// reaches validation with no JSON.
			if (result != null && (result.trim().equalsIgnoreCase("error") ||
					result.trim().contains("error") ||
					result.trim().equalsIgnoreCase("[]"))) {
				Activity_EmailEvent.this.showErrorDialog(
						AppUtils.translate("You have no access to this event"));
			} else {
				JSONObject json;
				try {
					// A reply that is not a JSON object leaves json null, and it goes to
					// EventValidator that way.
					json = result != null ? new JSONObject(result) : null;
				} catch (JSONException e) {
					json = null;
					e.printStackTrace();
				}
				if (EventValidator.parse(json, eventType) != null)
				{
					openTarget();
				}
				else
				{
					// A failed validation while online is treated as no access; offline the user
					// is offered a retry.
					if (AppUtils.isNetworkAvailable(Activity_EmailEvent.this))
						AppUtils.showErrorMessage(Activity_EmailEvent.this, AppUtils.translate("You have no access to this event"));
					else
						Activity_EmailEvent.this.showRetryDialog();
				}
			}
		}
	}
}
