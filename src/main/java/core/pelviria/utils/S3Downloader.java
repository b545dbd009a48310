/*
 * Downloads objects from S3 buckets with the AWS TransferUtility, signed with Cognito credentials,
 * and turns its callbacks into DownloadListener events. downloadFromBucket starts a transfer and
 * records the caller's key and expected size under the transfer id in activeDownloads. Each
 * callback looks up that entry and ignores ids it does not hold. Entries are dropped on
 * completion, cancellation or error, and when resume finds no transfer. Callers share one lazily
 * built instance through getInstance, which resetInstance replaces.
 */
package core.pelviria.utils;

import android.app.Application;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import core.schoox.offline.course_card.CourseCardListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import core.schoox.utils.Application_Pelviria;

public class S3Downloader {
    private final TransferUtility transferUtility;
    /**
     * Items are cast to DownloadListener at every callback, so each registered object, starting
     * with the course card listener added by the constructor, must implement that interface.
     */
    private final List listeners = new ArrayList<>();
    /**
     * Keyed by transfer id. Entries are added when a download starts and removed from listener
     * callbacks and from resume.
     */
    private final Map<Integer, DownloadEntry> activeDownloads = new ConcurrentHashMap<>();

    S3Downloader(Application app) {
        AWSCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                app,
                AppUtils.getIdentityPoolId(),
                AppUtils.getAwsRegion());
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, Region.getRegion(AppUtils.getAwsRegion()));
        transferUtility = TransferUtility.builder().s3Client(s3).context(Application_Pelviria.getInstance()).build();
        listeners.add(CourseCardListener.getInstance());
    }

    /**
     * Created on the first getInstance call with the application from Application_Pelviria.
     */
    private static S3Downloader instance;

    public static S3Downloader getInstance() {
        if (instance == null) {
            instance = new S3Downloader(Application_Pelviria.getInstance());
        }
        return instance;
    }

    public static String getFilesBucket() {
        // App ids 23 and 27 select the uk bucket. Any other id uses the default files bucket.
        // getScormBucket makes the same choice for SCORM content.
        if (AppUtils.getAppId(Application_Pelviria.getInstance()) == 23 || AppUtils.getAppId(Application_Pelviria.getInstance()) == 27) {
            return "example-uk-files";
        } else {
            return "files.example";
        }
    }

    public static String getScormBucket() {
        if (AppUtils.getAppId(Application_Pelviria.getInstance()) == 23 || AppUtils.getAppId(Application_Pelviria.getInstance()) == 27) {
            return "example-uk-scorm";
        } else {
            return "scorm.example";
        }
    }

    /**
     * The new instance starts with an empty activeDownloads map and its own TransferUtility.
     */
    public static void resetInstance() {
        instance = new S3Downloader(Application_Pelviria.getInstance());
    }

    private void onIdle() {

    }

    private void prepare() {

    }

    /**
     * Holds what the caller asked for. fileSize is the caller's expected size, which is passed
     * back to listeners and is separate from the bytesTotal reported in progress events.
     */
    class DownloadEntry {
        final String key;
        final long fileSize;
        final int transferId;
        final String localPath;

        public DownloadEntry(String key, long fileSize, int transferId, String localPath) {
            this.key = key;
            this.fileSize = fileSize;
            this.transferId = transferId;
            this.localPath = localPath;
        }
    }

    public interface DownloadListener {
        /**
         * download started
         */
        void onDownloadStarted(String key, long fileSize);

        /**
         * downloaded successfully
         */
        void onDownloadCompleted(String key, long fileSize);

        /**
         * downloading... %
         */
        void onDownloadProgress(String key, long fileSize, int percent, long totalBytes);

        /**
         * paused (can be resumed)
         */
        void onDownloadPaused(String key, long fileSize);

        /**
         * download error
         */
        void onDownloadError(String key, long fileSize, Exception e);

        /**
         * cancelled
         */
        void onDownloadCanceled(String key, long fileSize);
    }

    /**
     * @param id transfer id
     * @return whether a transfer with this id exists
     */
    public boolean hasTransfer(int id) {
        TransferObserver observer = transferUtility.getTransferById(id);
        return observer != null;
    }

    /**
     * download from the files bucket
     *
     * @param key       key
     * @param localPath path to store local file
     * @param fileSize  size of file
     * @param useScorm  whether to download from the SCORM bucket instead
     * @return transfer id
     */
    public int downloadFile(String key, String localPath, long fileSize, boolean useScorm) {
        // The files bucket is passed on, but downloadFromBucket switches to the SCORM bucket when
        // useScorm is true.
        return downloadFromBucket(getFilesBucket(), key, localPath, fileSize, useScorm);
    }

    /**
     * @param bucket    the name of the bucket
     * @param key       key
     * @param localPath path to store local file
     * @param fileSize  size of file
     * @param useScorm  whether to download from the SCORM bucket instead
     * @return transfer id
     */
    public synchronized int downloadFromBucket(String bucket, String key, String localPath, long fileSize, boolean useScorm) {
        File f = new File(localPath);
        // When useScorm is true, the bucket argument is ignored.
        TransferObserver observer = transferUtility.download(useScorm ? getScormBucket() : bucket, key, f, createTransferListener());
        int id = observer.getId();
        // Made under the lock that the listener's lookups take, so events of the id wait for it.
        activeDownloads.put(id, new DownloadEntry(key, fileSize, id, localPath));
        return id;
    }

    /**
     * Shares the instance lock with downloadFromBucket, so a lookup made while a download is still
     * being registered waits for the put to finish. It returns null for ids never registered or
     * already removed.
     */
    private synchronized DownloadEntry entry(int id) {
        return activeDownloads.get(id);
    }

    private TransferListener createTransferListener() {
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Unknown or already finished ids produce no listener events.
                DownloadEntry entry = entry(id);
                if (entry == null) return;

                // Other states, such as IN_PROGRESS or WAITING, send no event. Failures reach
                // listeners through onError.
                switch (state) {
                    case COMPLETED:
                        for (int i = 0; i < listeners.size(); i++) {
                            ((DownloadListener) listeners.get(i)).onDownloadCompleted(entry.key, entry.fileSize);
                        }
                        activeDownloads.remove(id);
                        onIdle();
                        break;
                    case CANCELED:
                        for (int i = 0; i < listeners.size(); i++) {
                            ((DownloadListener) listeners.get(i)).onDownloadCanceled(entry.key, entry.fileSize);
                        }
                        activeDownloads.remove(id);
                        onIdle();
                        break;
                    // The entry stays in the map so that events after a resume still find the key
                    // and size.
                    case PAUSED:
                        for (int i = 0; i < listeners.size(); i++) {
                            ((DownloadListener) listeners.get(i)).onDownloadPaused(entry.key, entry.fileSize);
                        }
                        break;
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Returning here avoids dividing by zero before the total size is known.
                if (bytesTotal == 0) {
                    return;
                }
                DownloadEntry entry = entry(id);
                if (entry == null) return;

                // For example, 2,500 of 10,000 bytes gives 25. Integer division truncates, so 50
                // of 10,000 gives 0, and every progress event below 1% also fires
                // onDownloadStarted.
                int percent = (int) ((bytesCurrent * 100) / bytesTotal);
                if (percent == 0) {
                    for (int i = 0; i < listeners.size(); i++) {
                        ((DownloadListener) listeners.get(i)).onDownloadStarted(entry.key, entry.fileSize);
                    }
                }
                for (int i = 0; i < listeners.size(); i++) {
                    ((DownloadListener) listeners.get(i)).onDownloadProgress(entry.key, entry.fileSize, percent, bytesTotal);
                }
            }

            @Override
            public void onError(int id, Exception e) {
                // The error is logged before the lookup, so failures of unknown ids still appear
                // in the log.
                AppUtils.log(e.getMessage());
                AppUtils.log(e.getLocalizedMessage());
                AppUtils.log(e.toString());
                DownloadEntry entry = entry(id);
                if (entry == null) return;

                for (int i = 0; i < listeners.size(); i++) {
                    ((DownloadListener) listeners.get(i)).onDownloadError(entry.key, entry.fileSize, e);
                }
                activeDownloads.remove(id);
                onIdle();
            }
        };
    }

    public boolean isPaused(int id) {
        TransferObserver observer = transferUtility.getTransferById(id);
        // Returns false both for an unknown id and for any state other than PAUSED.
        return observer != null && observer.getState() == TransferState.PAUSED;
    }

    /**
     * Listeners learn of the pause through the PAUSED state event, not from this call.
     */
    public void pause(int id) {
        transferUtility.pause(id);
    }

    /**
     * @param id transfer id to resume
     * @return whether id exists
     */
    public boolean resume(int id) {
        prepare();
        TransferObserver observer = transferUtility.getTransferById(id);
        if (observer != null) {
            // A fresh TransferListener is attached to the resumed transfer. It finds the entry
            // that was kept when the transfer paused.
            transferUtility.resume(id).setTransferListener(createTransferListener());
            return true;
        } else {
            // Without a transfer, no callback would ever remove the entry, so it is dropped here.
            activeDownloads.remove(id);
        }
        return false;
    }
}
