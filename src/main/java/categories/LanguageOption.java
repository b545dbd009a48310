package categories;

import java.io.Serializable;

/**
 * A content language the user can pick when saving; its id is sent as language_id.
 */
public class LanguageOption implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
