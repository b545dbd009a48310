/*
 * Background request that deletes one course review. The address is built from the current academy
 * id and from the review and course ids given to the constructor. The listener gets the response
 * text, or null for an empty response, a caught null pointer or a cancelled task.
 */
package core.pelviria.course_card;

import android.os.AsyncTask;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import app.course.ReviewListener;

class DeleteReviewTask extends AsyncTask<String, Void, Object>
{
   private long reviewId;
   private long courseId;
   private ReviewListener listener;
   
   DeleteReviewTask(ReviewListener listener, long reviewId,long courseId)
   {
      this.reviewId = reviewId;
      this.courseId = courseId;
      this.listener = listener;
   }
   
   @Override protected String doInBackground(String... params)
   {
      // The execute arguments are ignored, because the URL depends only on the stored ids.
      return deleteReviewRequest(params);
   }
   
   protected String deleteReviewRequest(String... url)
   {
      try
      {
         int acad = Application_Pelviria.getInstance().getAcademy().getId();
         String address = AppUtils.baseUrl + "mobile/course_card.php?action=delete_review&acadId="+
                 String.valueOf(acad)+ "&courseId="+ String.valueOf(courseId)+
                 "&reviewId="+String.valueOf(reviewId);
         
         String result = HttpHelper.INSTANCE.doGetRequest(address,true);
         
         // An empty body counts as a failure and becomes null.
         if (result != null && !result.equalsIgnoreCase(""))
         {
            return result;
         }
         else
         {
            return null;
         }
      }
      catch (NullPointerException ex)
      {
         AppUtils.logException(ex);
         return null;
      }
   }
   
   /**
    * When cancelled, onPostExecute is skipped, so the listener is told here, with null.
    */
   @Override protected void onCancelled()
   {
      super.onCancelled();
      if (listener != null)
         listener.onRequestFinished(null);
   }
   
   @Override protected void onPostExecute(Object o)
   {
      onDeleteFinished((String) o);
   }
   
   protected void onDeleteFinished(String result)
   {
      // Runs on the main thread with the string from doInBackground.
      super.onPostExecute(result);
      if (listener != null)
      {
         listener.onRequestFinished(result);
      }
   }
}
