/*
 * Serializable holder for one string key and one string value, with plain getters and setters.
 */
package core.pelviria.content_library.content_card;

import java.io.Serializable;

public class KeyValueItem implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
