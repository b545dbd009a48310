/*
 * Routes a group link. readUriParams reads the group id plus optional stream, academy and
 * discussion ids. retry checks the academy and runs GroupCardTask, which fetches the group card,
 * stores the parsed GroupModel through setGroup and calls openTarget. openTarget sends members to
 * a discussion or wall post when the link names one, and everyone else to the group card, then
 * finishes. The group is not kept in saved state, so a new instance must fetch it again before
 * openTarget.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.pelviria.groups.Activity_GroupCard;
import core.pelviria.groups.GroupModel;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class Activity_EmailGroupCard extends Activity_EmailBase
{
	private int groupId;
	private int academyId;
	/**
	 * Positive when the link points at a wall post; 0 when it is absent or unparsable.
	 */
	private int stream;
	private int discussionId;
	private GroupModel group;
	private String emailSignup;

	/**
	 * Activity Methods
	 */

	void setGroup(GroupModel group) {
		this.group = group;
	}



    protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putInt("group_id", groupId);
		state.putInt("acadId", academyId);
		state.putInt("stream", stream);
		state.putInt("discussionId", discussionId);
		state.putString("email_signup", emailSignup);
	}
	
	
	@Override
	protected Bundle buildResumeBundle()
	{
		Bundle bundle = super.buildResumeBundle();
		bundle.putInt("group_id", groupId);
		bundle.putInt("acadId", academyId);
		bundle.putInt("stream", stream);
		bundle.putInt("discussionId", discussionId);
		bundle.putString("email_signup", emailSignup);
		return bundle;
	}	
	
	@Override
	protected void prepareRetryState(Bundle bundle)
	{
		AppUtils.setGroupBundle(bundle);
	}
	
	@Override
	protected void retry()
	{		
		if (!checkAcademyMatch(academyId)) return;
		String url = AppUtils.baseUrl+"mobile/groups.php?action=get_group_card&groupId="+groupId;
        GroupCardTask task = new GroupCardTask(url);
		task.execute();
	}	
	

	@Override
	protected void readUriParams(Uri uri)
	{
		super.readUriParams(uri);
		// group_id is required: a missing or non-numeric value makes Integer.parseInt throw,
		// unlike the optional ids below, which fall back.
		groupId = Integer.parseInt(uri.getQueryParameter("group_id"));
		emailSignup = uri.getQueryParameter("email_signup");
		try
		{
			stream = Integer.parseInt(uri.getQueryParameter("stream"));
		}
		catch(Exception e)
		{
			stream = 0;				
		}
		try
		{
			academyId = Integer.parseInt(uri.getQueryParameter("acadId"));
		}
		catch(Exception e)
		{
			academyId = -1;
		}
		// Tries discussionId first, then discussion_id, and uses 0 if neither parses.
		try
		{
			discussionId = Integer.parseInt(uri.getQueryParameter("discussionId"));
		}
		catch(Exception e)
		{
			try
			{
				discussionId = Integer.parseInt(uri.getQueryParameter("discussion_id"));
			}
			catch(Exception e2)
			{
				discussionId = 0;
			}
		}
		
	}
	
	protected void openTarget()
	{
		super.openTarget();
		Intent intentOpenGroupCard = null;
		// Needs group set by GroupCardTask. Members go to a discussion first, then a wall post,
		// then the card. For example, a member with discussionId 7 and stream 3 goes to
		// Activity_EmailDiscussion with group_id and discussion_id 7, and the stream is ignored.
		if (group.getInfo().isMember())
		{
			if (discussionId > 0)
			{
				intentOpenGroupCard = new Intent(this, Activity_EmailDiscussion.class);
				Bundle extras = new Bundle();		
				extras.putInt("group_id", groupId);
				extras.putInt("discussion_id", discussionId);
				intentOpenGroupCard.putExtras(extras);				
			}
			else if (stream > 0)
			{
				intentOpenGroupCard = new Intent(this, Activity_EmailWallPost.class);
				intentOpenGroupCard.putExtra("stream", stream);
				intentOpenGroupCard.putExtra("isGroup",true);
				intentOpenGroupCard.putExtra("acadId",academyId);
			}
			else
			{
				intentOpenGroupCard = new Intent(this, Activity_GroupCard.class);
				intentOpenGroupCard.putExtra("group", group);
				intentOpenGroupCard.putExtra("acadId",academyId);				
			}
		}
		else 
		{
			// Non-members always land on the group card, whatever the link asked for.
			intentOpenGroupCard = new Intent(this, Activity_GroupCard.class);
			intentOpenGroupCard.putExtra("group", group);
			intentOpenGroupCard.putExtra("acadId",academyId);
		}
    	
    	// Calls the base-class bundle only for its retry flag; on a retry the target starts as the
    	// root of a fresh task.
    	Bundle bundle = super.buildResumeBundle();
    	if (bundle.getBoolean("retry"))
	    	intentOpenGroupCard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	
		startActivity(intentOpenGroupCard);
		finish();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		groupId = savedInstanceState.getInt("group_id");
		academyId = savedInstanceState.getInt("acadId");
		stream = savedInstanceState.getInt("stream");
		discussionId = savedInstanceState.getInt("discussionId");
		emailSignup = savedInstanceState.getString("email_signup");
	}

	private class GroupCardTask extends AsyncTask<String, Void, GroupModel>
	{
		/**
		 * Set on the background thread when the server reports an invalid group id; onGroupLoaded
		 * reads it to choose the deleted-group dialog.
		 */
		private boolean groupInvalid = false;
	  	private final String url;
	  	
	    public GroupCardTask(String url)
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
	            	// Example: {"error":"Invalid Group ID"} lowercases to text containing "invalid
	            	// group id", so the task returns null with groupInvalid set. Other error texts
	            	// go on to GroupModel.fromJson.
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
					setGroup(group);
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
						if (AppUtils.isNetworkAvailable(Activity_EmailGroupCard.this))
							AppUtils.showErrorMessage(Activity_EmailGroupCard.this, AppUtils.translate("Something unexpected happened"));
						else
							Activity_EmailGroupCard.this.showRetryDialog();
					}
				}
			}
			catch(Exception e)
			{
				AppUtils.showErrorMessage(Activity_EmailGroupCard.this, AppUtils.translate("Something unexpected happened"));
			}
		}
	}
}
