/*
 * A plain serializable holder for a university's name, id and country id, filled in by
 * UniversityList.fromJson.
 */
package app.profile;

import java.io.Serializable;

public class University implements Serializable {

    private String name;
    private int id;
    private int countryId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
}
