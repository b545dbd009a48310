package core.pelviria.utils;

import org.json.JSONObject;

import app.settings.CurrentUserTask;
import app.settings.DateFormat2;

import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

/**
 * Date and time helpers.
 */
public class DateUtils {

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Asks the server for the user's date format (auth/me with the dateFormat embedded) and keeps
     * it as the app's date format.
     */
    public static void requestDateFormat() {
        new CurrentUserTask(new HttpHelper.ResponseCallback() {
            @Override public void onStart() { }
            @Override public void onFinish() { }
            @Override public void onError(String responseJson) { }

            @Override
            public void onSuccess(JSONObject responseJson) {
                JSONObject embedded = responseJson.optJSONObject("_embedded");
                JSONObject format = embedded == null ? null : embedded.optJSONObject("dateFormat");
                if (format == null) return;
                DateFormat2 dateFormat = new DateFormat2();
                dateFormat.setFormatId(format.optInt("id"));
                dateFormat.setFormatClient(format.optString("formatClient"));
                dateFormat.setName(format.optString("name"));
                dateFormat.setTimeFormat("hh:mm aa");
                dateFormat.setTimeFormatWithSeconds("hh:mm:ss aa");
                dateFormat.buildDisplayFormats();
                Application_Pelviria.getInstance().setDateFormat(dateFormat);
            }
        }).execute();
    }
}
