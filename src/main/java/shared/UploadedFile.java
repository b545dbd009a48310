package shared;

import java.io.Serializable;

/**
 * A file uploaded for an announcement: where it was stored, its stored and original names and
 * its size, as the announcement form sends them.
 */
public class UploadedFile implements Serializable {

    public String filePath;
    public String fileName;
    public String originalName;
    public String size;

    public UploadedFile(String filePath, String fileName, String originalName, String size) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.originalName = originalName;
        this.size = size;
    }
}
