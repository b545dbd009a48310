package core.pelviria.utils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.settings.CurrentUserTask;
import app.settings.DateFormat2;

import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    //region ----------------- EVENT CARD ---------------------

    private static final String[] UTC_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** The user's date format, "MMM d, yyyy" until one is known. */
    private static String datePattern() {
        DateFormat2 format = Application_Pelviria.getInstance().getDateFormat();
        return format == null ? "MMM d, yyyy" : format.getFormatClient();
    }

    private static String dateTimePattern() {
        DateFormat2 format = Application_Pelviria.getInstance().getDateFormat();
        return format == null ? "MMM d, yyyy hh:mm aa" : format.getDateTimeFormat();
    }

    /** Milliseconds as a date in the device's time zone. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(datePattern(), Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(dateTimePattern(), Locale.getDefault()).format(new Date(millis));
    }

    /** A UTC date ("yyyy-MM-dd") shown as that same day. */
    public static String formatUtcDate(String dateUtc) {
        Date date = parseUtc(dateUtc);
        if (date == null) return "";
        SimpleDateFormat format = new SimpleDateFormat(datePattern(), Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A UTC date or date-time shown as a date in the device's time zone; "" when unreadable. */
    public static String formatDate(String valueUtc) {
        Date date = parseUtc(valueUtc);
        return date == null ? "" : formatDate(date.getTime());
    }

    public static String formatDateTime(String valueUtc) {
        Date date = parseUtc(valueUtc);
        return date == null ? "" : formatDateTime(date.getTime());
    }

    private static Date parseUtc(String value) {
        for (String pattern : UTC_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value);
            } catch (Exception e) {
                // the next pattern
            }
        }
        return null;
    }

    //endregion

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

    //region ----------------- CURRICULA ---------------------

    /** The date in the pattern, e.g. "yyyy-MM-dd"; "" for none. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A UTC date or date-time in another pattern (the same day); "" when unreadable. */
    public static String reformat(String valueUtc, String pattern) {
        Date date = parseUtc(valueUtc);
        if (date == null) return "";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** An event's span: its start date and time, then its end date and time. */
    public static String formatRange(String startDate, String endDate, String startTime, String endTime) {
        return formatUtcDate(startDate) + " " + startTime + " - " + formatUtcDate(endDate) + " " + endTime;
    }

    //endregion

    //region ----------------- COACHING ---------------------

    /** The server's date-time pattern (UTC), as parseUtc reads it. */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The app's language as a locale: "en_US" gives en-US. */
    public static Locale getLocale() {
        String[] code = Application_Pelviria.getInstance().getLanguageCode(false).split("_");
        return code.length > 1 ? new Locale(code[0], code[1]) : new Locale(code[0]);
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(Application_Pelviria.getInstance().getDateFormat() == null
                ? "hh:mm aa" : Application_Pelviria.getInstance().getDateFormat().getTimeFormat(), getLocale());
        format.setTimeZone(getTimeZone());
        return format.format(new Date(millis));
    }

    /** Milliseconds as the server's date-time (UTC), e.g. "2025-03-01 00:00:00". */
    public static String formatApiDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** A server date-time (UTC) in milliseconds; 0 when unreadable. */
    public static long toMillis(String valueUtc) {
        Date date = valueUtc == null ? null : parseUtc(valueUtc);
        return date == null ? 0 : date.getTime();
    }

    /** A date shown in the pattern, in seconds (as the date picker takes it); -1 when unreadable. */
    public static long parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime() / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    /** "March 2025", in the app's language. */
    public static String formatMonth(Date date) {
        return formatTitle(date, getLocale());
    }

    public static String formatTitle(Date date, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", locale);
        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    /** A short date and time, e.g. "3/5/25, 9:00 AM". */
    public static String formatShortDate(Date date) {
        java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, getLocale());
        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    //endregion

    //region ----------------- EVENTS LIST ---------------------

    /** In the user's time format (preference time_format), "hh:mm aa" until one is saved. */
    public static String formatTime(Date date) {
        return format(date, AppUtils.getPrefs(Application_Pelviria.getInstance()).getString("time_format", "hh:mm aa"));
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

    //region ----------------- GOALS AND CREDITS ---------------------

    /** A goal's text (its HTML markup applied) as the list shows it. */
    public static CharSequence formatText(String text) {
        return androidx.core.text.HtmlCompat.fromHtml(text, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    //endregion

    //region ----------------- PROFILE ---------------------

    /** Display patterns of the profile's custom fields; the first is the one they show. */
    public static final String[] PATTERNS = {"MMM d, yyyy", "MMM d, yyyy hh:mm a"};

    /** Milliseconds in the pattern, in the device's time zone. */
    public static String formatWithPattern(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** A custom field's stored date ("yyyy-MM-dd") in the user's date format; "" when unreadable. */
    public static String formatDateFromValue(String value) {
        long millis = parseToMillis(value);
        return millis == -1 ? "" : formatDate(millis);
    }

    /** A custom field's stored date-time ("yyyy-MM-dd hh:mm a") in the user's format; "" when unreadable. */
    public static String formatDateTimeFromValue(String value) {
        long millis = parseToMillis(value);
        return millis == -1 ? "" : formatDateTime(millis);
    }

    /** A custom field's stored date or date-time in milliseconds (device time zone); -1 when unreadable. */
    public static long parseToMillis(String value) {
        for (String pattern : new String[]{"yyyy-MM-dd hh:mm a", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value).getTime();
            } catch (Exception e) {
                // the next pattern
            }
        }
        return -1;
    }

    //endregion

    //region ----------------- LIBRARY CARDS ---------------------

    /** Patterns of the dates the app reads; [4] is a server date ("yyyy-MM-dd"). */
    public static final String[] DATE_FORMATS = {"MMM d, yyyy", "MMM d, yyyy hh:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm a", "yyyy-MM-dd"};

    //endregion
}
