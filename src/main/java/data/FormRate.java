package data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One participant's rating of a session (_embedded.rates): whose it is.
 */
public class FormRate implements Serializable {

    private long userId;

    public static FormRate fromJson(JSONObject json) {
        FormRate rate = new FormRate();
        rate.userId = json.optLong("userId");
        return rate;
    }

    public long getUserId() {
        return userId;
    }
}
