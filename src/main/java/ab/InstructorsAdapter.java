package ab;

/**
 * Names the UK environment, the server base URL that academies of server 23 and 27 use.
 */
public class InstructorsAdapter {
    public static final String LIVE_UK = "https://uk.app.lms.example/";
}
