/*
 * Immutable, serializable pairing of an integer id with a name, both set once in the constructor.
 */
package app.course;

import java.io.Serializable;

public class IdName implements Serializable {
    private int id;
    private String name;

    public IdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
