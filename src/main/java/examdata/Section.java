package examdata;

import java.io.Serializable;

/**
 * A section of an exam: its questions name it by id.
 */
public class Section implements Serializable {
    private final long id;
    private final String name;

    public Section(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
