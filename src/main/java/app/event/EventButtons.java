/*
 * Turns the button block of an event's JSON into one object. fromJson reads the required buttons
 * object through RsvpOptions.fromJson and the required label object through EventLabel.fromJson,
 * then copies the text, link and course values and collects the drop-down strings.
 * EventDetails.fromJson calls it with its own buttons object. Null input gives null, and so does
 * any exception, after it is logged.
 */
package app.event;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventButtons implements Serializable {

    private RsvpOptions rsvpButtons;
    private String text;
    private EventLabel label;
    private String textLink;
    private boolean redirectToCourse;
    private long courseId;
    private boolean showGoToCourse;
    private ArrayList dropDownValues;

    public EventButtons() {
    }

    public static EventButtons fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            EventButtons buttons = new EventButtons();
            try {
                // getJSONObject throws when buttons or label is absent, and the catch turns that
                // into a null result. A nested parser that fails returns null itself, so only that
                // one field ends up null.
                buttons.setRsvpButtons(RsvpOptions.fromJson(jsonObject.getJSONObject("buttons")));
                buttons.setText(jsonObject.optString("text"));
                buttons.setLabel(EventLabel.fromJson(jsonObject.getJSONObject("label")));
                buttons.setTextLink(jsonObject.optString("textLink"));
                // Absent keys give false and 0, so courseId is 0 when the server sends none.
                buttons.setRedirectToCourse(jsonObject.optBoolean("redirectToCourse"));
                buttons.setCourseId(jsonObject.optLong("courseId"));
                buttons.setShowGoToCourse(jsonObject.optBoolean("showGoToCourse"));

                // Starts empty so dropDownValues is never null after a successful parse; an absent
                // key or a non-array value leaves it empty. Elements go through optString, so
                // ["A", 5] becomes "A" and "5".
                ArrayList dropDownValues = new ArrayList();
                if (jsonObject.has("dropDownValues")){
                    JSONArray dropDownArr = jsonObject.optJSONArray("dropDownValues");
                    if (dropDownArr != null) {
                        for (int i = 0; i < dropDownArr.length(); i++) {
                            dropDownValues.add(dropDownArr.optString(i));
                        }
                    }
                }
                buttons.setDropDownValues(dropDownValues);
            } catch (Exception e) {
                // Logs and returns null instead of a partly filled object.
                AppUtils.logException(e);
                return null;
            }
            return buttons;
        }
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public ArrayList getDropDownValues() {
        return dropDownValues;
    }

    public void setDropDownValues(ArrayList dropDownValues) {
        this.dropDownValues = dropDownValues;
    }

    public RsvpOptions getRsvpButtons() {
        return rsvpButtons;
    }

    public EventLabel getLabel() {
        return label;
    }

    public String getText() {
        return text;
    }

    public void setRsvpButtons(RsvpOptions rsvpButtons) {
        this.rsvpButtons = rsvpButtons;
    }

    public void setLabel(EventLabel label) {
        this.label = label;
    }

    public void setRedirectToCourse(boolean redirectToCourse) {
        this.redirectToCourse = redirectToCourse;
    }

    public void setShowGoToCourse(boolean showGoToCourse) {
        this.showGoToCourse = showGoToCourse;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextLink(String textLink) {
        this.textLink = textLink;
    }

}
