package pdf417;

/**
 * Object to hold advanced ("extra metadata") information available in some PDF417 barcodes, such as
 * file information (file name, timestamp, size), or other custom fields.
 *
 */
public final class Pdf417ResultMetadata {

  /**
   * Fields that start at -1 mean the value was never set; segmentIndex starts at 0 and the strings
   * at null.
   */
  private int segmentIndex;
  private String fileId;
  private boolean lastSegment;
  private int segmentCount = -1;
  private String sender;
  private String addressee;
  private String fileName;
  private long timestamp = -1;
  private long checksum = -1;
  private int fileSize = -1;
  /**
   * The array is kept by reference exactly as passed to the setter.
   */
  private int[] optionalData;

  public String getFileId() {
    return fileId;
  }

  /**
   * Means that this segment is the last one in a file.
   */
  public boolean isLastSegment() {
    // Stays false until setLastSegment(true) is called.
    return lastSegment;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  public void setOptionalData(int[] optionalData) {
    this.optionalData = optionalData;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setChecksum(long checksum) {
    this.checksum = checksum;
  }
}
