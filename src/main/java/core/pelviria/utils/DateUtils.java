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

    //region ----------------- COURSES ---------------------

    /** The user's date format, "MMM d, yyyy" until one is known. */
    private static java.text.SimpleDateFormat courseDateFormat() {
        DateFormat2 format = Application_Pelviria.getInstance().getDateFormat();
        return new java.text.SimpleDateFormat(format == null ? "MMM d, yyyy" : format.getFormatClient(), java.util.Locale.getDefault());
    }

    /** Milliseconds as a date in the user's date format. */
    public static String formatTimestamp(long millis) {
        return formatDate(new java.util.Date(millis));
    }

    public static String formatDate(java.util.Date date) {
        return courseDateFormat().format(date);
    }

    /** A date in the user's date format, as formatDate writes it; null when it is not one. */
    public static java.util.Date parseDate(String text) {
        try {
            return courseDateFormat().parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** Opens a DatePickerFragment (date in seconds, limits in milliseconds, -1 for none) for the tag. */
    public static void showDatePicker(long date, long minDate, long maxDate, int tag,
                                      core.pelviria.profile.DatePickerFragment.CustomFieldListener listener,
                                      androidx.fragment.app.FragmentManager manager) {
        core.pelviria.profile.DatePickerFragment.newInstance(listener, date, minDate, maxDate, tag).show(manager, "datePicker");
    }

    /** The whole number the text holds, or the default when it holds none. */
    public static int parseOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    //endregion
}
