/*
 * Abstract serializable base class that gives each subclass an int id with a plain getter and
 * setter.
 */
package app.stream;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int aId) {
        id = aId;
    }
}
