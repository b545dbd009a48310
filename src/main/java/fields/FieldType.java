package fields;

/**
 * The kinds of custom field, by the fieldType code the server sends.
 */
public enum FieldType {
    TEXT(1),
    DROPDOWN(2),
    DATE(3),
    DATE_TIME(4),
    NUMBER(5);

    private final int fieldType;

    FieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    /** An unknown code gives TEXT. */
    public static FieldType findBy(int fieldType) {
        for (FieldType type : values()) {
            if (type.fieldType == fieldType) {
                return type;
            }
        }
        return TEXT;
    }

    public int getFieldType() {
        return fieldType;
    }
}
