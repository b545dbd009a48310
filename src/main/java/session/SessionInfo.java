package session;

/**
 * What the login screen knows of the last session: its academy, or -1.
 */
public class SessionInfo {

    private final int academyId;

    public SessionInfo(int academyId) {
        this.academyId = academyId;
    }

    public int getAcademyId() {
        return academyId;
    }
}
