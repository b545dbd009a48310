/*
 * User profile on a wall, extending BaseModel for its id. It holds names, contact details, postal
 * address parts, website, bio, gender and birthday, all kept as unvalidated strings.
 */
package app.stream;

public class WallProfile extends BaseModel {

    private String firstName;
    private String lastName;
    /**
     * A string, so leading zeros and symbols are kept as typed.
     */
    private String phone;
    private String address;
    private String city;
    private String state;
    private String country;
    private String zip;
    private String website;
    private String bio;
    /**
     * Stored as given; no format check is made.
     */
    private String email;
    private String gender;
    /**
     * Kept as text, so any date format the caller supplies is kept unchanged.
     */
    private String birthday;

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCountry(String aCountry) {
        country = aCountry;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEmail(String aEmail) {
        email = aEmail;
    }

    public void setFirstName(String aFirstName) {
        firstName = aFirstName;
    }

    public void setZip(String aZip) {
        zip = aZip;
    }

    public void setCity(String aCity) {
        city = aCity;
    }

    public void setState(String aState) {
        state = aState;
    }

    public void setBio(String aBio) {
        bio = aBio;
    }

    public void setWebsite(String aWebsite) {
        website = aWebsite;
    }

    public void setAddress(String aAddress) {
        address = aAddress;
    }

    public void setLastName(String aLastName) {
        lastName = aLastName;
    }

    public void setPhone(String aPhone) {
        phone = aPhone;
    }

    public void setBirthday(String aBirthday) {
        birthday = aBirthday;
    }
}
