package app.course;

/**
 * Results of the course card's review requests: the server's response, or null when the request
 * failed or was cancelled.
 */
public interface ReviewListener {

    void onReviewSaved(String result);

    /** A review or a reply was deleted. */
    void onRequestFinished(String result);

    void onRatingRemoved(String result);

    void onReplySaved(String result);
}
