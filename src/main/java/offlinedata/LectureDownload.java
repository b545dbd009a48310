/*
 * Records one user's download of a lecture file and the state of that download while it transfers.
 * It is built either with the no-argument constructor and its setters or with the five-field
 * constructor. copyForUser shares an existing file with another user, and buildFilePath gives the
 * place where the file goes. Progress, the pause flag and the downloaded bytes change as the
 * transfer runs.
 */
package offlinedata;

import android.content.Context;

import core.schoox.utils.Application_Pelviria;

/**
 * One user's download of a lecture's file: its S3 key and bucket, where it is saved, the transfer
 * that brings it and its progress (0 to 100, -1 when it failed).
 */
public class LectureDownload {

    private long lectureId;
    private long userId;
    private String fileKey;
    private String bucket;
    private String filePath;
    private int transferId;
    /**
     * 0 until set, so a new record counts as not downloaded.
     */
    private int progress;
    private boolean paused;
    private long bytesDownloaded;

    public LectureDownload() {
    }

    public LectureDownload(long lectureId, long userId, String fileKey, String bucket, String filePath) {
        this.lectureId = lectureId;
        this.userId = userId;
        this.fileKey = fileKey;
        this.bucket = bucket;
        this.filePath = filePath;
    }

    /** The same file, already downloaded, kept for another user. */
    public static LectureDownload copyForUser(LectureDownload download, long userId) {
        // Keeps the file key, bucket, path, transfer id, progress and byte count, so the other
        // user sees the file as far along as this one; paused is not copied and starts false.
        LectureDownload copy = new LectureDownload(download.lectureId, userId, download.fileKey, download.bucket, download.filePath);
        copy.transferId = download.transferId;
        copy.progress = download.progress;
        copy.bytesDownloaded = download.bytesDownloaded;
        return copy;
    }

    /** The lecture's file in the offline content folder: its id and the extension, e.g. ".zip". */
    public static String buildFilePath(long lectureId, String extension) {
        // getDir makes the folder if it is missing; for lecture 42 and ".zip" the path ends in
        // "/42.zip" inside that folder.
        return Application_Pelviria.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath() + "/" + lectureId + extension;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    /**
     * These package-private getters and the ones below let only offlinedata code read these
     * fields.
     */
    long getLectureId() {
        return lectureId;
    }

    long getUserId() {
        return userId;
    }

    boolean isPaused() {
        return paused;
    }

    long getBytesDownloaded() {
        return bytesDownloaded;
    }

    void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
