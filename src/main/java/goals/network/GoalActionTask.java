package goals.network;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one goal action (form POST to ajax/goals/actions.php, with acadId added) and hands its
 * parsed answer, or null when there is none or it does not parse, to the live data on the main
 * thread.
 */
public abstract class GoalActionTask extends AsyncTask<Void, Void, Object> {

    private final String action;
    private final MutableLiveData result;
    protected final HashMap params = new HashMap();

    protected GoalActionTask(String action, MutableLiveData result) {
        this.action = action;
        this.result = result;
    }

    /** The value the answer gives. */
    protected abstract Object parse(JSONObject json) throws JSONException;

    @Override
    protected Object doInBackground(Void... voids) {
        params.put("acadId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        String response = HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "ajax/goals/actions.php?action=" + action + "&page=goal", HttpHelper.TYPE_FORM, params, null, true);
        try {
            return response == null || response.isEmpty() ? null : parse(new JSONObject(response));
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object value) {
        result.setValue(value);
    }
}
