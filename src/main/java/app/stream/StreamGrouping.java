/*
 * Serializable holder for a grouping's name and photo, used as a plain value object with a
 * readable toString.
 */
package app.stream;

import java.io.Serializable;

public class StreamGrouping implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String academyPhoto;

    public String getName() {
        return name;
    }

    public String getAcademyPhoto() {
        return academyPhoto;
    }

    public void setName(String aName) {
        name = aName;
    }

    public void setAcademyPhoto(String aPhoto) {
        academyPhoto = aPhoto;
    }

    @Override
    public String toString() {
        // Prints both fields, including null values.
        return "SGrouping [name=" + name + ", academyPhoto=" + academyPhoto + "]";
    }
}
