/*
 * Models one selectable date format and builds a list of them from an API payload. parseList
 * copies id, name and client pattern from each entry, sets fixed twelve-hour time patterns,
 * derives the combined date-time patterns with buildDisplayFormats and marks the entry whose id
 * equals the app's current format. The selected flag is not set during parsing and starts false.
 */
package app.settings;

import core.schoox.utils.Application_Pelviria;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DateFormat2 {
    private int formatId;
    private String formatClient;
    private String name;
    private String dateTimeFormat;
    private String dateTimeFormatWithSeconds;
    private String timeFormat;
    private String timeFormatWithSeconds;
    private boolean current;
    private boolean selected;

    /**
     * Each missing level (null payload, no _embedded object, no date-formats array) returns the
     * empty list, and array entries that are not objects are skipped, so the result may be shorter
     * than the array.
     */
    public static ArrayList parseList(JSONObject jdata) {
        ArrayList result = new ArrayList();

        if (jdata == null) {
            return result;
        }

        JSONObject jEmbedded = jdata.optJSONObject("_embedded");
        if (jEmbedded == null) {
            return result;
        }

        JSONArray ja = jEmbedded.optJSONArray("date-formats");
        if (ja == null) {
            return result;
        }

        for (int i = 0; i < ja.length(); i++) {
            DateFormat2 tp = new DateFormat2();

            JSONObject j_tp = ja.optJSONObject(i);
            if (j_tp == null) {
                continue;
            }

            tp.setFormatId(j_tp.optInt("id"));
            tp.setFormatClient(j_tp.optString("formatClient"));
            tp.setName(j_tp.optString("name"));
            // Time patterns are fixed here rather than read from JSON: hh is the 01-12 hour and aa
            // the AM/PM marker.
            tp.setTimeFormat("hh:mm aa");
            tp.setTimeFormatWithSeconds("hh:mm:ss aa");

            tp.buildDisplayFormats();

            // current compares against the format id held by the Application_Pelviria instance at
            // the moment of parsing.
            tp.setCurrent(tp.getFormatId() == Application_Pelviria.getInstance().getDateFormat().getFormatId());

            result.add(tp);
        }

        return result;
    }

    /**
     * Joins formatClient and each time pattern with one space, so it must run after both are set;
     * for formatClient "dd/MM/yyyy" it yields "dd/MM/yyyy hh:mm aa" and "dd/MM/yyyy hh:mm:ss aa".
     * A part that was never set appears as the text "null".
     */
    public void buildDisplayFormats() {
        this.setDateTimeFormat(String.format(Locale.getDefault(), "%s %s", this.getFormatClient(),
                this.getTimeFormat()));
        this.setDateTimeFormatWithSeconds(String.format(Locale.getDefault(), "%s %s",
                this.getFormatClient(), this.getTimeFormatWithSeconds()));
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getFormatId() {
        return formatId;
    }

    public void setFormatId(int formatId) {
        this.formatId = formatId;
    }

    public String getFormatClient() {
        return formatClient;
    }

    public void setFormatClient(String formatClient) {
        this.formatClient = formatClient;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public String getDateTimeFormatWithSeconds() {
        return dateTimeFormatWithSeconds;
    }

    public void setDateTimeFormatWithSeconds(String dateTimeFormatWithSeconds) {
        this.dateTimeFormatWithSeconds = dateTimeFormatWithSeconds;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getTimeFormatWithSeconds() {
        return timeFormatWithSeconds;
    }

    public void setTimeFormatWithSeconds(String timeFormatWithSeconds) {
        this.timeFormatWithSeconds = timeFormatWithSeconds;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
