/*
 * Runs a sessions request with the given parameters and posts each stage to sessionsResult for the
 * screen to observe. Observers tell the stages apart by the enabled flag and the id.
 */
package coaching;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The sessions list's requests. Every request reports on sessionsResult: a loading marker
 * (enabled), then the page or an error marker (id -1000).
 */
public class UserSessionsViewModel extends ViewModel {

    /**
     * Always updated with setValue, which LiveData allows only on the main thread, so the request
     * callbacks are expected to run there.
     */
    public final MutableLiveData<UserSessionsResult> sessionsResult = new MutableLiveData<>();

    public void fetchSessions(HashMap params) {
        new SessionsRequestTask(params, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                UserSessionsResult result = new UserSessionsResult();
                result.setEnabled(true);
                sessionsResult.setValue(result);
            }

            @Override
            public void onSuccess(JSONObject response) {
                UserSessionsResult result = UserSessionsResult.fromJson(response);
                // params must hold "offset" as a String. Its number, for example "20" becoming 20,
                // is copied onto the page so the observer knows where it belongs.
                result.setOffset(Integer.parseInt((String) params.get("offset")));
                sessionsResult.setValue(result);
            }

            @Override
            public void onError(String errorMessage) {
                UserSessionsResult result = new UserSessionsResult();
                result.setEnabled(false);
                result.setId(-1000);
                // The error marker carries this fixed English text as its name, not the server's
                // message.
                result.setName("Communication with server failed");
                sessionsResult.setValue(result);
            }

            @Override
            public void onFinish() {
            }
        }).execute();
    }
}
