package core.pelviria.utils;

import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    //region ----------------- EVENTS LIST ---------------------

    /** The app's language as a locale: "en_US" gives en-US. */
    public static Locale getLocale() {
        String[] code = Application_Pelviria.getInstance().getLanguageCode(false).split("_");
        return code.length > 1 ? new Locale(code[0], code[1]) : new Locale(code[0]);
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    private static String format(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale());
        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    /** In the user's date format (preference date_format), "MMM d, yyyy" until one is saved. */
    public static String formatDate(Date date) {
        return format(date, AppUtils.getPrefs(Application_Pelviria.getInstance()).getString("date_format", "MMM d, yyyy"));
    }

    /** In the user's time format (preference time_format), "hh:mm aa" until one is saved. */
    public static String formatTime(Date date) {
        return format(date, AppUtils.getPrefs(Application_Pelviria.getInstance()).getString("time_format", "hh:mm aa"));
    }

    public static String formatTime(long millis) {
        return formatTime(new Date(millis));
    }

    public static String formatMonthYear(Date date, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", locale);
        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    /** month is 0-based: 0 gives January. */
    public static String getMonthName(int month) {
        return new DateFormatSymbols(getLocale()).getMonths()[month];
    }

    /** A server date ("yyyy-MM-dd") in the pattern, in English (see localizeDate); the text as is if it is not one. */
    public static String formatDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Translates the words (month and day names) of an English date. */
    public static String localizeDate(String date) {
        Matcher words = Pattern.compile("[A-Za-z]+").matcher(date);
        StringBuffer localized = new StringBuffer();
        while (words.find()) {
            words.appendReplacement(localized, Matcher.quoteReplacement(AppUtils.translate(words.group())));
        }
        return words.appendTail(localized).toString();
    }

    /** A session's date ("yyyy-MM-dd") with its times and time zone, e.g. "Mar 5, 2025, 09:00 - 10:00 EST". */
    public static String formatSessionDate(String sessionDate, String startTime, String endTime, String timeZone) {
        return localizeDate(formatDate(sessionDate, "MMM d, yyyy")) + ", " + startTime + " - " + endTime + " " + timeZone;
    }

    //endregion
}
