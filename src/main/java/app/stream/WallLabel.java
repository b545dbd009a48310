/*
 * Name and value pair on a wall, with an inherited id.
 */
package app.stream;

public class WallLabel extends BaseModel {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String aName) {
        name = aName;
    }

    public void setValue(String aValue) {
        value = aValue;
    }
}
