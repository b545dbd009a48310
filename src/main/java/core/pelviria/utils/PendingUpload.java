package core.pelviria.utils;

/**
 * This device's record of an upload still in transfer: the transfer id, the local file, its MIME
 * type, the upload's key, and the source it was uploaded for ("group" with a group id, otherwise an
 * academy id).
 */
public class PendingUpload {

    private final int transferId;
    private final String path;
    private final String mimeType;
    private final String key;
    private final int sourceId;
    private final String source;

    public PendingUpload(int transferId, String path, String mimeType, String key, int sourceId, String source) {
        this.transferId = transferId;
        this.path = path;
        this.mimeType = mimeType;
        this.key = key;
        this.sourceId = sourceId;
        this.source = source;
    }

    public int getTransferId() {
        return transferId;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getKey() {
        return key;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getSource() {
        return source;
    }
}
