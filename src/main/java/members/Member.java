package members;

import java.io.Serializable;

/**
 * A member of the academy as the lists show one: id, name and photo.
 */
public class Member implements Serializable {

    private final long id;
    private final String name;
    private final String photoUrl;

    public Member(long id, String name, String photoUrl) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
