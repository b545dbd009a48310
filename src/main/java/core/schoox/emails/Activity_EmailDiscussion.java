/*
 * Opens a discussion topic from a link. readUriParams collects group, course, discussion and
 * lecture ids, and accepts an alternate query name for the last three. retry starts TopicInfoTask,
 * which picks a course or group endpoint from those ids, parses the reply's info object into
 * topic, and then calls openTarget. openTarget starts Activity_Comments with the topic and ids and
 * finishes this screen. The topic is not saved with the ids, so openTarget depends on a
 * TopicInfoTask having completed in the current instance.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.pelviria.discussion.Activity_Comments;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

import topics.TopicInfo;

public class Activity_EmailDiscussion extends Activity_EmailBase
{
	private int groupId;
	private int courseId;
	private int discussionId;
	private int lectureId;
	/**
	 * Filled only by TopicInfoTask.onPostExecute; openTarget reads it, so it must be set before
	 * openTarget runs.
	 */
	private TopicInfo topic;

	/**
	 * Activity Methods
	 */


    protected void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);
		state.putInt("group_id", groupId);
		state.putInt("course_id", courseId);
		state.putInt("discussion_id", discussionId);
		state.putInt("lecture_id", lectureId);
	}
	
	
	@Override
	protected Bundle buildResumeBundle()
	{
		Bundle bundle = super.buildResumeBundle();
		bundle.putInt("group_id", groupId);
		bundle.putInt("course_id", courseId);
		bundle.putInt("discussion_id", discussionId);
		bundle.putInt("lecture_id", lectureId);
		return bundle;
	}	
	
	@Override
	protected void prepareRetryState(Bundle bundle)
	{
		AppUtils.setDiscussionBundle(bundle);
	}
	
	@Override
	protected void retry()
	{	
		TopicInfoTask task = new TopicInfoTask(groupId, courseId, discussionId, lectureId);
		task.execute();
	}
	

	@Override
	protected void readUriParams(Uri uri)
	{
		super.readUriParams(uri);
		// 0 is treated as absent: each id that has two possible parameter names falls back to the
		// second when the first yields 0.
		groupId = parseIntParam(uri, "group_id", 0);
		courseId = parseIntParam(uri, "courseId", 0);
		if (courseId == 0)
			courseId = parseIntParam(uri, "cid", 0);
		discussionId = parseIntParam(uri, "discussionId", 0);
		if (discussionId == 0)
			discussionId = parseIntParam(uri, "id", 0);
		lectureId = parseIntParam(uri, "sourceId", 0);
		if (lectureId == 0)
			lectureId = parseIntParam(uri, "lid", 0);		
	}
	
	protected void openTarget()
	{
		super.openTarget();
		Intent intentViewTopic = new Intent(this, Activity_Comments.class);
		Bundle extras = new Bundle();		
		
		// A course id takes precedence, so the comments screen gets either courseId or groupId,
		// never both.
		if(courseId > 0)
		{
			extras.putInt("courseId", courseId);
		}
		else
		{
			extras.putInt("groupId", groupId);
		}
		
		extras.putString("topicTitle", topic.getTitle());
		extras.putString("topicInfo", topic.getInfo());
		extras.putInt("discussionId", discussionId);
		extras.putInt("lectureId", lectureId);
    	
    	// Calls the base-class bundle only for its retry flag; on a retry the comments screen
    	// starts as the root of a fresh task.
    	Bundle bundle = super.buildResumeBundle();
    	if (bundle.getBoolean("retry"))
    		intentViewTopic.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	
    	intentViewTopic.putExtras(extras);
		startActivity(intentViewTopic);
		finish();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		groupId = savedInstanceState.getInt("group_id");
		courseId = savedInstanceState.getInt("course_id");
		discussionId = savedInstanceState.getInt("discussion_id");
		lectureId = savedInstanceState.getInt("lecture_id");
	}

	protected class TopicInfoTask extends AsyncTask<String, Void, String>
	{
		
		
		private String url;
		 public TopicInfoTask (int groupId, int courseId, int discussionId, int lectureId) {

			 // Example: courseId 5 with lectureId 9 requests the topic by lecture and course.
			 // courseId 5 with lectureId 0 uses discussionId and course. courseId 0 uses the group
			 // action with discussionId and groupId.
			 if(courseId > 0)
			 {	 
				 if(lectureId > 0)
				 {
					 url=AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topic_info"+"&lectureId="+lectureId+"&courseId="+courseId;
				 }
				 else
				 {
					 url=AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topic_info"+"&discussionId="+discussionId+"&courseId="+courseId;
				 }
			 }
			 else
			 {
				 url=AppUtils.baseUrl + "mobile/discussionBoard.php?action=get_topic_info_group"+"&discussionId="+discussionId+"&groupId="+groupId;
			 }	 
	      }

	  	protected String doInBackground(String... params) 
	  	{
	  		return HttpHelper.INSTANCE.doGetRequest(url, true);
	  	}

		@Override
		protected void onPostExecute(String strResult) 
		{
			super.onPostExecute(strResult);

			// A null reply shows the generic error and leaves this screen in place without opening
			// anything.
			if (strResult == null)
			{
				AppUtils.showErrorMessage(Activity_EmailDiscussion.this);
				return;
			}

			try 
			{
				JSONObject json = new JSONObject(strResult);
				// A missing info object, bad JSON or a failure in TopicInfo.fromJson all land in
				// the catch, which logs and shows the generic error instead of opening.
				JSONObject info = json.getJSONObject("info");
				
				topic = TopicInfo.fromJson(info);
				
				openTarget();
				
			} 
			catch (Exception e) 
			{
				AppUtils.logException(e);
				AppUtils.showErrorMessage(Activity_EmailDiscussion.this);
			}		
		}
	}
}
