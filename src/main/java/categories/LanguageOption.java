package categories;

import java.io.Serializable;

/**
 * A content language the user can pick when saving; its id is sent as language_id.
 */
public class LanguageOption implements Serializable {

    private String id;
    private String languageName;

    public String getId() {
        return id;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
