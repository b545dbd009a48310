/*
 * Receives SavePerformanceSkillsReviewTask's outcome: a ReviewResponse on success, null on
 * failure, or cancellation.
 */
package performance.review.tasks;

import android.os.AsyncTask;

public interface SavePerformanceSkillsReviewListener {

    void onSuccess(AsyncTask task, Object object);
    void onFailure(AsyncTask task, Object object);
    void onCancelled(AsyncTask task);
}
