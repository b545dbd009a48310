/*
 * Holds one brand's numeric id and title. Code outside the package can only build one through
 * fromJson, because the constructor is package-private.
 */
package app.stream;

import java.io.Serializable;

import org.json.JSONObject;

public class Brand implements Serializable {

    private long id;
    private String title;

    Brand (long id, String title) {
        this.id = id;
        this.title = title;
    }

    public static Brand fromJson(JSONObject json) {
        // Missing keys fall back to id 0 and an empty title, so a sparse item still yields a Brand
        // instead of throwing.
        long id = json.optLong("id",0);
        String title = json.optString("title", "");
        return new Brand(id, title);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
