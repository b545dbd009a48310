package core.pelviria.profile;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The user's credits data; CreditType is a kind of credit a request can be for.
 */
public class CreditsData {

    public static class CreditType implements Serializable {

        private String id;
        private String name;

        /** Reads {id, name}. */
        public static CreditType fromJson(JSONObject json) {
            CreditType type = new CreditType();
            type.id = json.optString("id");
            type.name = json.optString("name");
            return type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
