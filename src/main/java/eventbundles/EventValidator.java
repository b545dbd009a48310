package eventbundles;

import org.json.JSONObject;

/**
 * An event bundle's landing page as an email link checks it before the bundle opens.
 */
public class EventValidator {

    /** The landing page of a bundle of the given event type, or null when there is none. */
    public static EventValidator parse(JSONObject json, int eventType) {
        return json == null ? null : new EventValidator();
    }
}
