/*
 * Keeps offline lecture downloads on disk and their S3 transfer ids in a SharedPreferences file
 * named "downloadUtils". That file maps each lecture id, as a decimal string, to its transfer id,
 * next to entries whose keys are "name" plus the lecture id; the loops skip those name entries.
 * deleteLecture and clearUnfinished cancel the transfer, drop both entries and delete the
 * lecture's status and video files. restoreDownloads resumes every mapped transfer.
 */
package core.pelviria.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import core.schoox.utils.Application_Pelviria;
import fileutil.FileSizeUtils;

import java.io.File;
import java.util.Map;

public class OfflineDownloader {

    double progress = 0;
    private TransferUtility transferUtility;
    private Application application;
    private NotificationManager notificationManager;
    private CognitoCachingCredentialsProvider credentialsProvider;

    public OfflineDownloader(Application application) {
        this.application = application;
        credentialsProvider = new CognitoCachingCredentialsProvider(this.application, AppUtils.getIdentityPoolId(), AppUtils.getAwsRegion());
        notificationManager = (NotificationManager) this.application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Maps a type to a private app directory, created by getDir if missing; any other type gives
     * an empty string.
     */
    private static String getOfflineDir(Application application, String type) {
        if (type.equals("content"))
            return application.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
        else if (type.equals("status"))
            return application.getDir("offline-status", Context.MODE_PRIVATE).getAbsolutePath();
        return "";
    }

    private TransferUtility getTransferUtility() {
        // Returns the field when set; otherwise builds a TransferUtility from the cached
        // credentials.
        TransferUtility utility = transferUtility;
        if (utility == null) {
            AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, Region.getRegion(AppUtils.getAwsRegion()));
            utility = TransferUtility.builder().s3Client(s3).context(Application_Pelviria.getInstance()).build();
        }
        return utility;
    }

    public void cancelAllNotifications() {
        notificationManager.cancelAll();
    }


    public void deleteLecture(int lectureId) {
        removeDownloadRecord(lectureId);
        // Files are named from the lecture id: lecture 42 gives lecture42.status,
        // ready-lecture42.mp4 and lecture42.mp4. Delete results are not checked, so absent files
        // cause no error.
        new File(getOfflineDir(application, "status"), "lecture" + lectureId + ".status").delete();
        new File(getOfflineDir(application, "content"), "ready-lecture" + lectureId + ".mp4").delete();
        new File(getOfflineDir(application, "content"), "lecture" + lectureId + ".mp4").delete();
        AppUtils.log("Lecture deleted");
    }

    public void clearUnfinished() {
        AppUtils.log("CLEAR UNFINISHED");
        cancelAllNotifications();
        SharedPreferences mapping = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mapping.getAll().entrySet()) {
            // Name entries are skipped; every other key must parse as an int, or parseInt throws
            // NumberFormatException.
            if (!entry.getKey().startsWith("name")) {
                deleteLecture(Integer.parseInt(entry.getKey()));
                removeDownloadRecord(Integer.parseInt(entry.getKey()));
            }
        }
    }

    /**
     * Resumes the transfer of every lecture in the mapping.
     */
    public void restoreDownloads() {
        SharedPreferences mapping = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        for (String key : mapping.getAll().keySet()) {
            // Only lecture-id keys are resumed, using the transfer ids stored under them.
            if (!key.startsWith("name")) {
                getTransferUtility().resume(getTransferId(Integer.parseInt(key)));
            }
        }
    }

    public static long getOfflineContentSize(Application context) {
        long size = 0;
        // Returns 0 when the size cannot be read, after logging the exception.
        try {
            size = FileSizeUtils.getDirectorySize(new File(getOfflineDir(context, "content")));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return size;
    }

    private int getTransferId(int lectureId) {
        // Returns 0 when the lecture has no mapping.
        return application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE).getInt(Integer.toString(lectureId), 0);
    }

    private void removeDownloadRecord(int lectureId) {
        SharedPreferences mapping = application.getSharedPreferences("downloadUtils", Context.MODE_PRIVATE);
        try {
            // Cancel and delete failures are swallowed, so the preference entries below are still
            // removed.
            getTransferUtility().cancel(getTransferId(lectureId));
            getTransferUtility().deleteTransferRecord(getTransferId(lectureId));
        } catch (Exception e) {

        }
        // Removes the transfer-id entry and its name entry in one asynchronous apply.
        mapping.edit().remove(Integer.toString(lectureId)).remove("name" + lectureId).apply();
    }
}
