/*
 * Parses a contact from JSON with opt getters, so absent keys become 0 or empty strings.
 * ProfileViewModel.loadContacts creates one per element of the answer's data array.
 */
package app.profile;

import org.json.JSONObject;

/** A user as a contacts list shows one: id, names and avatar. */
public class UserSummary {
    private long id;
    private String firstName;
    private String lastName;
    private String imageUrl;

    static UserSummary fromJson(JSONObject json) {
        UserSummary user = new UserSummary();
        user.id = json.optLong("id");
        user.firstName = json.optString("firstName");
        user.lastName = json.optString("lastName");
        user.imageUrl = json.optString("imageUrl");
        return user;
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
