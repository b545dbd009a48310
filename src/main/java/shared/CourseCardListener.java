package shared;

import filters.LectureFilter;

import org.json.JSONObject;

/**
 * Results of the course card's and the course form's requests, delivered on the main thread.
 * Each task reports null when its request failed.
 */
public interface CourseCardListener {

    /** A request that changes the course is about to start. */
    void onRequestStarted();

    void onCourseInfoLoaded(CourseInfo info);

    void onCourseCreated(CourseEditResponse course);

    void onCourseEdited(CourseEditResponse course);

    /** refresh: the course was loaded again after a change. */
    void onCourseLoaded(LectureFilter course, boolean refresh);

    /** The server's error text. */
    void onCourseLoadFailed(String error);

    void onEnrollStarted();

    /** "pending" when the enrollment awaits approval, else the server's response. */
    void onEnrollFinished(String result);

    void onIpLookupStarted();

    void onIpInfoLoaded(JSONObject info);

    void onIpAccessChecked(String result);

    void onAddressAccessChecked(String result);

    void onTextFetched(String text);

    void onUrlFetched(String response);
}
