/*
 * Holds a label's text and style class. fromJson reads them from the text and class keys of the
 * object that EventButtons.fromJson passes in, giving empty strings for absent keys. Null input
 * yields null.
 */
package app.event;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class EventLabel implements Serializable {

    private String text;
    private String styleClass;

    public EventLabel() {
    }

    public static EventLabel fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            EventLabel eventLabel = new EventLabel();

            try {
                eventLabel.setText(jsonObject.optString("text"));
                // The JSON key is class, which cannot serve as a Java field name.
                eventLabel.setStyleClass(jsonObject.optString("class"));
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }

            return eventLabel;
        }
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
