/*
 * Serializable option with an id, a name and a disabled flag, built from JSON by parse.
 */
package performance.review.tasks;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SkillOption implements Serializable {

    private String id;
    private String name;
    private boolean disabled;

    /**
     * Returns null if json is null, since the resulting NullPointerException is caught. Absent id
     * and name become empty strings.
     */
    public static SkillOption parse(JSONObject json) {
        final SkillOption res = new SkillOption();
        try {
            res.setId(json.optString("id", ""));
            res.setName(json.optString("name", ""));
            res.setDisabled(json.optInt("disable", 0));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return res;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public boolean isDisabled() { return disabled; }

    /**
     * Only 2 marks the option disabled: 2 gives true, while 0, 1 or a missing disable key gives
     * false.
     */
    public void setDisabled(int disable) { this.disabled = (disable == 2); }

    public void setId(String id) { this.id = id; }

    public void setName(String name) { this.name = name; }
}
