package offlinedata;

/**
 * The status of a lecture's download: its progress, 0 to 100, -1 when it failed.
 */
public class ImageConfig {

    private final int progress;

    public ImageConfig(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
