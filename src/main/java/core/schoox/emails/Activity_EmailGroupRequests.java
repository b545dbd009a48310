/*
 * Opens a group's pending requests from a link that carries group_id. retry fetches the group card
 * through GroupFetchTask only to confirm that the group exists and that its reply parses, and it
 * discards the model. On success openTarget starts Activity_PendingRequests with the group id and
 * finishes this screen. retry runs no academy check before the request.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.pelviria.groups.Activity_PendingRequests;
import core.pelviria.groups.GroupModel;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class Activity_EmailGroupRequests extends Activity_EmailBase
{
	private int groupId;

	/**
	 * Activity Methods
	 */


    protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putInt("group_id", groupId);
	}
	
	
	@Override
	protected Bundle buildResumeBundle()
	{
		Bundle bundle = super.buildResumeBundle();
		bundle.putInt("group_id", groupId);
		return bundle;
	}	
	
	@Override
	protected void prepareRetryState(Bundle bundle)
	{
		AppUtils.saveGroupRequestsRetryBundle(bundle);
	}
	
	@Override
	protected void retry()
	{		
		String url = AppUtils.baseUrl+"mobile/groups.php?action=get_group_card&groupId="+groupId;
        GroupFetchTask task = new GroupFetchTask(url);
		task.execute();
	}	
	

	@Override
	protected void readUriParams(Uri uri)
	{
		super.readUriParams(uri);
		// group_id is required: a missing or non-numeric value makes Integer.parseInt throw.
		groupId = Integer.parseInt(uri.getQueryParameter("group_id"));
	}
	
	protected void openTarget()
	{
		super.openTarget();
		Intent intentOpenRequests = new Intent(this, Activity_PendingRequests.class);
		intentOpenRequests.putExtra("groupId", groupId);
    	
    	// Calls the base-class bundle only for its retry flag; on a retry the requests screen
    	// starts as the root of a fresh task.
    	Bundle bundle = super.buildResumeBundle();
    	if (bundle.getBoolean("retry"))
	    	intentOpenRequests.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intentOpenRequests);
		finish();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		groupId = savedInstanceState.getInt("group_id");
	}

	private class GroupFetchTask extends AsyncTask<String, Void, GroupModel>
	{
		/**
		 * Set in doInBackground when the reply's error text contains "invalid group id"; it
		 * selects the deleted-group dialog.
		 */
		private boolean groupInvalid = false;
	  	private String url;
	  	
	    public GroupFetchTask(String url)
	    {
	    	this.url=url;
	    }
	    
		protected GroupModel doInBackground(String... params)
		{
			GroupModel groupModel = null;

	    	// Any exception from the request or the JSON parsing is swallowed, so the task returns
	    	// null and takes the generic error path.
	    	try
	    	{
	    		String responseGroupCard = HttpHelper.INSTANCE.doGetRequest(this.url, true);

	            if(responseGroupCard!=null)
	            {   	
	            	if(new JSONObject(responseGroupCard).has("error") && new JSONObject(responseGroupCard).getString("error").toLowerCase().contains("invalid group id"))
	            	{
	            		groupInvalid = true;
	            		return null;
	    			}
	            	
	            	groupModel = GroupModel.fromJson(new JSONObject(responseGroupCard));                  
	            }
	    	}
	    	catch(Exception e)
	    	{}	            
	        return groupModel;
	  	}

		@Override
		protected void onPostExecute(GroupModel output) {
			onGroupLoaded(output);
		}

		protected void onGroupLoaded(GroupModel group) {
			try
			{
				if(group!=null)
				{
					// The loaded group only gates the launch; openTarget uses the stored groupId,
					// not the model.
					openTarget();
				}
				else
				{
					// A null group without the invalid flag counts as an unexpected error when
					// online; offline it shows a retry dialog.
					if(groupInvalid)
						showErrorDialog(AppUtils.translate("This group has been deleted by the Admin"));
					else
					{
						if (AppUtils.isNetworkAvailable(Activity_EmailGroupRequests.this))
							AppUtils.showErrorMessage(Activity_EmailGroupRequests.this, AppUtils.translate("Something unexpected happened"));
						else
							Activity_EmailGroupRequests.this.showRetryDialog();
					}
				}
			}
			catch(Exception e)
			{
				AppUtils.showErrorMessage(Activity_EmailGroupRequests.this, AppUtils.translate("Something unexpected happened"));
			}
		}
	}
}
