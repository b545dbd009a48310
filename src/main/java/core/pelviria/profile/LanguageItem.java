package core.pelviria.profile;

import org.json.JSONObject;

import java.io.Serializable;

/** A language of the user's profile: its name, the user's level and whether it is the preferred one. */
public class LanguageItem implements Serializable {
    private String name;
    private String level;
    private boolean preferred;

    public static LanguageItem fromJson(JSONObject json) {
        LanguageItem item = new LanguageItem();
        item.name = json.optString("name");
        item.level = json.optString("level");
        item.preferred = json.optBoolean("preferred");
        return item;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public boolean isPreferred() {
        return preferred;
    }
}
