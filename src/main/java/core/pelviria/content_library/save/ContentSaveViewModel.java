/*
 * Exposes two server requests to the UI as LiveData streams. A caller posts a URL through
 * requestJson or requestCourse, and the matching trigger feeds a switchMap. The switchMap starts a
 * network task for that URL and republishes the LiveData that the task's callback fills. The JSON
 * stream carries the response text, or the error message on failure. The course stream carries a
 * parsed CourseEntry, or a failure entry built here.
 */
package core.pelviria.content_library.save;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import contentsave.CourseEntry;
import contentsave.CourseRequestTask;
import categories.DeletePendingFileTask;

import core.schoox.utils.HttpHelper;

import org.json.JSONObject;

public class ContentSaveViewModel extends AndroidViewModel
{

    private final MutableLiveData<String> jsonTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> courseTrigger = new MutableLiveData<>();

    /**
     * switchMap follows only the LiveData of the most recent URL, so a result from an earlier
     * request that finishes later is no longer delivered to observers.
     */
    protected final LiveData<String> jsonLiveData =
            Transformations.switchMap(jsonTrigger, url -> Transformations.map(fetchJson(url), json -> json));

    protected final LiveData<CourseEntry> courseLiveData =
            Transformations.switchMap(courseTrigger, url -> Transformations.map(fetchCourse(url), entry -> entry));

    public ContentSaveViewModel(Application application)
    {
        super(application);
    }

    public void requestJson(String url)
    {
        // postValue may be called from any thread. Several posts made before the main thread runs
        // keep only the last URL, so only that request starts.
        jsonTrigger.postValue(url);
    }

    public void requestCourse(String url)
    {
        courseTrigger.postValue(url);
    }

    private LiveData<String> fetchJson(String url)
    {
        MutableLiveData<String> result = new MutableLiveData<>();
        final DeletePendingFileTask createRequest = new DeletePendingFileTask(url, new HttpHelper.ResponseCallback()
        {
            @Override public void onFinish()
            {

            }

            @Override public void onStart()
            {

            }

            @Override public void onError(String message)
            {
                // setValue must run on the main thread, so this callback and onSuccess rely on the
                // task calling back there. Error text and success JSON share one stream, so
                // observers receive a plain string either way.
                result.setValue(message);
            }

            @Override public void onSuccess(JSONObject object)
            {
                result.setValue(object.toString());
            }
        });
        createRequest.execute();
        return result;
    }

    private LiveData<CourseEntry> fetchCourse(String url)
    {
        MutableLiveData<CourseEntry> result = new MutableLiveData<>();
        final CourseRequestTask createRequest = new CourseRequestTask(url, new HttpHelper.ResponseCallback()
        {
            @Override public void onFinish()
            {

            }

            @Override public void onStart()
            {

            }

            // A failure still yields an entry with success false, code -1000 and a fixed message,
            // so observers receive an object rather than nothing.
            @Override public void onError(String message)
            {
                CourseEntry object = new CourseEntry();
                object.setSuccess(false);
                object.setCode(-1000);
                object.setMessage("Communication with server failed");
                result.setValue(object);
            }

            @Override public void onSuccess(JSONObject object)
            {
                result.setValue(CourseEntry.fromJson(object));
            }
        });
        createRequest.execute();
        return result;
    }

}
