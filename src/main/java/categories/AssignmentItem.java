package categories;

/**
 * One file in transfer: a local S3 upload, whose id is the transfer id, or a pending file listed by
 * the server. Status is the row state: 0 completed, 1 converting, 2 uploading, 3 and 4 failed, 5
 * paused.
 */
public class AssignmentItem {

    private int id;
    private String fileName;
    private String filePath;
    private String extension;
    private String mimeType;
    private String key;
    private Double size;
    private int status;
    private int progress;
    private Object data;
    private String url;
    private String thumbnailUrl;
    private long pendingId;
    private long fileElementId;
    private long elementId;
    private int type;
    private String originalName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** In bytes. */
    public Double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getPendingId() {
        return pendingId;
    }

    public void setPendingId(long pendingId) {
        this.pendingId = pendingId;
    }

    public long getFileElementId() {
        return fileElementId;
    }

    public void setFileElementId(long fileElementId) {
        this.fileElementId = fileElementId;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    /** The kind of file; the assignment form sets 8 on a saved attachment. */
    public void setType(int type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The name the user gave the file, as the server keeps it. */
    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
}
