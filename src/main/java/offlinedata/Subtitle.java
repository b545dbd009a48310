package offlinedata;

/**
 * A subtitle file of a lecture: where it is served (host and path) and, once downloaded, where it
 * is kept.
 */
public class Subtitle {

    private final long id;
    private final long lectureId;
    private final String host;
    private final String path;
    private String localPath;

    public Subtitle(long id, long lectureId, String host, String path) {
        this.id = id;
        this.lectureId = lectureId;
        this.host = host;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    long getLectureId() {
        return lectureId;
    }

    String getLocalPath() {
        return localPath;
    }
}
