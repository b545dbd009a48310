/*
 * Maps the server's sign-off type codes 1 and 2 to constants; fromJson calls findBy only for
 * non-zero codes.
 */
package data;

public enum SignOffType {
    SIGN_OFF(1),
    SIGNATURE(2);

    private final int type;

    SignOffType(int type) {
        this.type = type;
    }

    /**
     * Any code other than 1 or 2 falls back to SIGN_OFF. Example: 5 gives SIGN_OFF.
     */
    public static SignOffType findBy(int signOffType) {
        for (SignOffType value : values()) {
            if (value.type == signOffType) {
                return value;
            }
        }
        return SIGN_OFF;
    }

    public int getType() {
        return type;
    }
}
