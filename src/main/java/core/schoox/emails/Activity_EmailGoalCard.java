/*
 * Opens a goal card from a link that carries acadId and goalId. retry checks the academy and, with
 * no server call, opens Activity_GoalCard and finishes this screen.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.pelviria.goalCard.Activity_GoalCard;
import core.pelviria.utils.AppUtils;

public class Activity_EmailGoalCard extends Activity_EmailBase
{
	private int academyId;
	private long goalId;
	
	
	/**
	 * Activity Methods
	 */




    protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putInt("acadId", academyId);
		state.putLong("goalId", goalId);
	}
	
	
	@Override
	protected Bundle buildResumeBundle()
	{
		Bundle bundle = super.buildResumeBundle();
		bundle.putInt("acadId", academyId);
		bundle.putLong("goalId", goalId);
		return bundle;
	}	
	
	@Override
	protected void prepareRetryState(Bundle bundle)
	{
		AppUtils.saveGoalRetryBundle(bundle);
	}
	
	@Override
	protected void retry()
	{		
		if (!checkAcademyMatch(academyId)) return;
		openTarget();
	}	
	

	@Override
	protected void readUriParams(Uri uri)
	{
		super.readUriParams(uri);
		// Both ids are parsed in one block, so any failure resets both. For example, acadId=3 with
		// goalId=abc ends with academyId -1 and goalId 0.
		try
		{
			academyId = Integer.parseInt(uri.getQueryParameter("acadId"));
			goalId = Long.parseLong(uri.getQueryParameter("goalId"));
		}
		catch(Exception e)
		{
			academyId = -1;
			goalId = 0;
		}
		
	}
	
	protected void openTarget()
	{
		super.openTarget();
		Intent intentOpenGoalCard = new Intent(this, Activity_GoalCard.class);
		Bundle extras = new Bundle();
    	extras.putLong("goal_id", goalId);
    	
    	// Calls the base-class bundle only for its retry flag; on a retry the goal card starts as
    	// the root of a fresh task.
    	Bundle bundle = super.buildResumeBundle();
    	if (bundle.getBoolean("retry"))
	    	intentOpenGoalCard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    	intentOpenGoalCard.putExtras(extras);
		startActivity(intentOpenGoalCard);
		finish();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		academyId = savedInstanceState.getInt("acadId");
		goalId = savedInstanceState.getLong("goalId");
	}


}
