/*
 * Manages S3 uploads through one TransferUtility and mirrors each transfer's state into an
 * AssignmentItem and, optionally, a progress notification. init must run before getInstance, which
 * otherwise throws. upload and uploadWithData start a transfer and attach a listener from
 * createTransferListener; resumeRecord, attachListener and reattachListener build that listener
 * again for transfers found by id. On completion the listener may send a conversion notice to the
 * server, removes the pending-upload record, deletes the transfer record and reports to an
 * optional UploadCallback. Pause, cancel and resume calls pass transfer ids to the
 * TransferUtility.
 */
package core.pelviria.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;

import core.pelviria.content_library.Activity_FilesInProcess;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;
import files.PathUtils;
import categories.AssignmentItem;
import miraro.pelviria.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String TAG = "w0";
    /**
     * Set by init; getInstance throws until then.
     */
    private static DownloadManager instance;
    private final Context context;
    private final TransferUtility transferUtility;
    private final NotificationManager notificationManager;
    /**
     * Notification accent colour, resolved once in the constructor.
     */
    private final int color;


    /**
     * Runs the HttpHelper GET for the first URL off the main thread; notifyConversion ignores the
     * result.
     */
    private static class UrlFetchTask extends AsyncTask {
        protected String fetch(String... urls) {
            return HttpHelper.INSTANCE.doGetRequest(urls[0],true);
        }

        @Override
        protected Object doInBackground(Object[]params) {
            // The Object varargs array is cast to String[], so callers must pass a String[], as
            // notifyConversion does.
            return fetch((String[])params);
        }
    }

    /**
     * Builds the conversion notice URL. A positive group id wins over an academy id; with neither,
     * source is left empty and the stored user id is sent. Example: groupId 7 and academyId 3
     * append "&source=group&sourceId=7".
     */
    private void notifyConversion(String uri, int academyId, int groupId) {

        String url = AppUtils.baseUrl + "mobile/convertion.php?action=notifyConvertion"
                + "&keys[0]=" + uri;
        if (groupId > 0) {
            url += ("&source=group");
            url += ("&sourceId="+String.valueOf(groupId));
        } else if (academyId > 0) {
            url += ("&source=academy");
            url += ("&sourceId="+String.valueOf(academyId));
        } else {
            String userId = AppUtils.getPreferences(context)
                    .getString("userid", "");
            url += ("&source=");
            url += ("&sourceId=" + userId);
        }
        new UrlFetchTask().execute(new String[]{url});

    }

    /**
     * Name and extension come from the path and size from the file on disk at this moment. Status
     * starts at 2, the value mapTransferState uses for an active transfer.
     */
    private AssignmentItem createRecord(String type, String path, String key, int id, Object data) {
        AssignmentItem item = new AssignmentItem();
        String name = PathUtils.getFileName(path);
        item.setExtension(PathUtils.getExtension(path));
        item.setFilePath(path);
        item.setKey(key);
        item.setFileName(name);
        item.setId(id);
        item.setSize(new File(path).length());
        item.setStatus(2);
        item.setMimeType(type);
        item.setData(data);
        return item;
    }

    private String getHostFor(int host) {
        return getFilesHost();
    }

    // Keys have the form prefix_name; otherwise the "android" marker is stripped
    private String extractFileName(TransferObserver obs) {
        String key;
        try {
            // Example: the key "12_report.pdf" gives "report.pdf". A key with no underscore makes
            // index 1 throw, and the replace branch runs instead.
            key = obs.getKey().split("_")[1];
        } catch (Exception e) {
            key = obs.getKey().replace("android", "");
        }
        return key;
    }

    public static DownloadManager getInstance() {
        if (instance == null)
            throw new RuntimeException(TAG + " has not been initialized");
        return instance;
    }

    /**
     * Opens the files-in-process screen with the academy and group ids as extras. Request code 0
     * with FLAG_UPDATE_CURRENT means these notifications share one PendingIntent whose extras are
     * replaced by the latest call.
     */
    private PendingIntent createPendingIntent(int academyId, int groupId) {
        Intent intent = new Intent(context, Activity_FilesInProcess.class);
        Bundle bundle = new Bundle();
        bundle.putInt("acadId",academyId);
        bundle.putInt("groupId",groupId);
        intent.putExtras(bundle);


        // From API 31 a mutability flag must be given, and FLAG_MUTABLE exists only from that
        // level, hence the branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

    }

    public static String getFilesHost(){
        // Two specific app ids get the regional bucket; every other app id gets the default one.
        if (AppUtils.getAppId(Application_Pelviria.getInstance()) == 23 || AppUtils.getAppId(Application_Pelviria.getInstance()) == 27){
            return "regional-files";
        }else {
            return "files.example";
        }
    }

    /**
     * Creates the listener for one transfer. sendConversion gates the server conversion notice
     * and, together with showNotification, the progress notifications. callback may be null and is
     * null-checked before each use. itemAssignment is changed in place, so callers holding it see
     * status and progress update.
     */
    private TransferListener createTransferListener(final TransferObserver obs, final AssignmentItem itemAssignment, final boolean sendConversion, final boolean showNotification, final UploadCallback callback) {
        return new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // The status is first taken from the live transfer, then overridden below for
                // paused (5), canceled (3) and completed (1).
                itemAssignment.setStatus(mapTransferState(id));

                switch (state) {


                    case RESUMED_WAITING:
                        break;

                    case PAUSED:
                        itemAssignment.setStatus(5);
                        if (showNotification)
                            cancelNotification(id);
                        break;

                    case CANCELED:
                        // Cancelling also drops the notification when notifications are on and
                        // informs the callback, then still reaches onStateChanged2.
                        itemAssignment.setStatus(3);
                        if (showNotification)
                            cancelNotification(id);
                        if (callback != null) {
                            callback.onTransferCanceled(itemAssignment);
                        }
                        break;
                    case COMPLETED:
                        // Status 1 is set only here and marks a finished upload; progress is
                        // forced to 100 even if no final progress event arrived.
                        itemAssignment.setStatus(1);
                        itemAssignment.setProgress(100);
                        // The pending-upload record is looked up by the transfer id as a string.
                        PendingUpload record = CompletionUtils.findRecord(context, Integer.toString(id));
                        // Without a stored record, or with conversion off, the transfer is only
                        // cleaned up. The break then reaches onStateChanged2 below, unlike
                        // the conversion path, which returns.
                        if (record == null || !sendConversion) {
                            transferUtility.deleteTransferRecord(id);

                            if (callback != null) {
                                callback.onTransferCompleted(itemAssignment);
                            }

                            // STOP SERVICE AFTER COMPLETION
                            Application_Pelviria.getInstance().stopService(new Intent(Application_Pelviria.getInstance(), TransferService.class));

                            break;
                        }
                        int acadId = 0;
                        int groupId = 0;
                        // The record's source decides the slot: a "group" source (any case) fills
                        // groupId, and any other source fills acadId. Example: source "GROUP" with
                        // id 9 gives groupId 9 and acadId 0.
                        boolean isGroup = "group".equalsIgnoreCase(record.getSource());
                        if (isGroup) {
                            groupId = record.getSourceId();
                        } else {
                            acadId = record.getSourceId();
                        }
                        // The full object key is sent, not the trimmed name used in notifications.
                        notifyConversion(obs.getKey(), acadId, groupId);
                        // Removing the pending record keeps resumeAll from resuming this upload
                        // again.
                        CompletionUtils.removePendingUpload(context, id);
                        transferUtility.deleteTransferRecord(id);

                        if (callback != null) {
                            callback.onTransferCompleted(itemAssignment);
                        }

                        // the state callback is skipped once the conversion request is sent
                        return;
                }

                if (callback != null) {
                    callback.onStateChanged2(itemAssignment, state);
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // The multiplication is done in long so large byte counts do not overflow before
                // the division; total 0 gives 0. Example: 3,000,000 of 12,000,000 bytes gives 25.
                int p = total > 0 ? (int) (current * 100L / total) : 0;
                itemAssignment.setProgress(p);
                // Notifications are posted only for transfers with a stored pending record and
                // with both flags on. The record's source decides which slot of the notification
                // intent gets its id.
                PendingUpload record = CompletionUtils.findRecord(context, Integer.toString(id));
                if (record != null && sendConversion && showNotification) {
                    // The text switches to the completed message only at exactly 100 percent.
                    String message = (p == 100 ? AppUtils.translate("Upload completed") : AppUtils.translate("Uploading file…"));
                    if ("group".equalsIgnoreCase(record.getSource())) {
                        showNotification(extractFileName(obs), message, itemAssignment, 0, record.getSourceId());
                    } else {
                        showNotification(extractFileName(obs), message, itemAssignment, record.getSourceId(), 0);
                    }
                }
                if (callback != null) {
                    callback.onProgress(itemAssignment);
                }
            }

            @Override
            public void onError(int id, Exception e) {
                // showNotification posts under item.getId(), which createRecord sets to the
                // transfer id, so this removes that notification. The item and callback are not
                // told of the error.
                notificationManager.cancel(id);
            }
        };
    }

    /**
     * Must run before any getInstance call; calling it again replaces the instance and its
     * TransferUtility.
     */
    public static void init() {
        instance = new DownloadManager(Application_Pelviria.getInstance());
    }

    /**
     * The S3 client uses a Cognito caching credentials provider for the configured identity pool
     * and region; the TransferUtility is bound to the application context.
     */
    DownloadManager(Context context) {
        this.context = context;
        this.color = ContextCompat.getColor(context, R.color.notification_color);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, AppUtils.getIdentityPoolId(), AppUtils.getAwsRegion());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, Region.getRegion(AppUtils.getAwsRegion()));
        transferUtility = TransferUtility.builder().s3Client(s3).context(Application_Pelviria.getInstance()).build();
    }

    /**
     * Posts or updates a progress notification keyed by the item id, so repeated calls for one
     * transfer replace the same entry.
     */
    private void showNotification(String title, String content, AssignmentItem item, int academyId, int groupId) {


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notify_002");
        String channelId = "notify_002";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Channel1",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        // Shows a determinate bar out of 100 at the item's current percentage.
        mBuilder.setContentText(content).setContentTitle(title).setColor(color).setContentIntent(createPendingIntent(academyId, groupId)).setSmallIcon(R.drawable.notification_icon)
                .setProgress(100, item.getProgress(), false);

        Notification notification = mBuilder.build();
        // ONLY_ALERT_ONCE keeps each progress update from alerting again; AUTO_CANCEL removes the
        // notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        notificationManager.notify(item.getId(), notification);
    }

    private void cancelNotification(int id) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(id);
    }


    /**
     * Rebuilds an item from a stored pending upload, with no extra data, then attaches a listener
     * with conversion and notifications on and resumes the transfer.
     */
    public void resumeRecord(final PendingUpload record, UploadCallback callback) {
        AssignmentItem itemAssignment = createRecord(record.getMimeType(), record.getPath(), record.getKey(), record.getTransferId(), null);
        attachListener(itemAssignment, callback);
    }

    public void attachListener(AssignmentItem itemAssignment, UploadCallback callback) {
        TransferObserver obs = transferUtility.getTransferById(itemAssignment.getId());
        // A transfer id unknown to the TransferUtility is only logged, and nothing is resumed.
        if (obs == null) {
            AppUtils.log("Observer with id:" + itemAssignment.getId() + " does not exist");
            return;
        }
        obs.setTransferListener(createTransferListener(obs, itemAssignment, true, true, callback));
        resume(obs.getId());
    }

    /**
     * Of all the states, only CANCELED has an effect here: its pending record is removed.
     */
    public void cleanUp() {
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver obs : observers) {
            TransferState state = obs.getState();
            if (state == TransferState.CANCELED) {
                CompletionUtils.removePendingUpload(context, obs.getId());
            } else if (state == TransferState.COMPLETED) {
            } else if (state == TransferState.FAILED) {
            } else if (state == TransferState.IN_PROGRESS) {
            } else if (state == TransferState.PART_COMPLETED) {
            } else if (state == TransferState.PAUSED) {
            } else if (state == TransferState.PENDING_CANCEL) {
            } else if (state == TransferState.PENDING_NETWORK_DISCONNECT) {
            } else if (state == TransferState.PENDING_PAUSE) {
            } else if (state == TransferState.RESUMED_WAITING) {
            } else if (state == TransferState.UNKNOWN) {
            } else if (state == TransferState.WAITING) {
            } else if (state == TransferState.WAITING_FOR_NETWORK) {
            }
        }
    }


    /**
     * Starts the upload at once, keyed by uri in the chosen bucket. The returned item is the same
     * object the listener keeps updating.
     */
    public AssignmentItem upload(File file, String uri, int host, boolean sendConversion, boolean showNotifications, UploadCallback callback) {
        TransferObserver obs = transferUtility.upload(getHostFor(host), uri, file);
        AssignmentItem itemAssignment = createRecord(FilePickerUtils.getFileType(file), file.getAbsolutePath(), uri, obs.getId(), null);
        obs.setTransferListener(createTransferListener(obs, itemAssignment, sendConversion, showNotifications, callback));
        return itemAssignment;
    }

    /**
     * Same as upload, except that objData is carried on the item for the callback.
     */
    public AssignmentItem uploadWithData(File file, String uri, int host, boolean sendConversion, boolean showNotifications, UploadCallback callback, Object objData, String type) {
        TransferObserver obs = transferUtility.upload(getHostFor(host), uri, file);
        AssignmentItem itemAssignment = createRecord(FilePickerUtils.getFileType(file), file.getAbsolutePath(), uri, obs.getId(), objData);
        obs.setTransferListener(createTransferListener(obs, itemAssignment, sendConversion, showNotifications, callback));
        return itemAssignment;
    }

    /**
     * Unlike attachListener, this only swaps the listener and does not resume; an unknown id is
     * ignored.
     */
    public void reattachListener(AssignmentItem item, UploadCallback callback) {
        TransferObserver obs = transferUtility.getTransferById(item.getId());
        if (obs == null) return;
        obs.setTransferListener(createTransferListener(obs, item, true, true, callback));
    }

    public void cancelByKey(String uri) {
        // With no matching record nothing happens. Only the transfer is cancelled and its record
        // deleted; the pending-upload entry is not removed here.
        PendingUpload record = CompletionUtils.findRecord(context, uri);
        if (record == null) {
            return;
        } else {
            transferUtility.cancel(record.getTransferId());
            transferUtility.deleteTransferRecord(record.getTransferId());
        }
    }

    public void cancelBySource(String source) {

        ArrayList<PendingUpload> list = CompletionUtils.getPendingUploads(context);
        for (PendingUpload record : list) {
            // source must be non-null; the match ignores case, like the group check in the
            // listener.
            if (source.equalsIgnoreCase(record.getSource())) {
                transferUtility.cancel(record.getTransferId());
                transferUtility.deleteTransferRecord(record.getTransferId());
            }
        }
    }

    // Item status for a transfer: 2 active, 3 inactive, 5 paused
    public int mapTransferState(int id) {

        // An id the TransferUtility no longer knows counts as inactive (3).
        if (transferUtility.getTransferById(id) == null)
            return 3;

        TransferState state = transferUtility.getTransferById(id).getState();

        if (state == TransferState.CANCELED) {
            return 3;
        } else if (state == TransferState.COMPLETED) {
            return 3;
        } else if (state == TransferState.FAILED) {
            return 3;
        } else if (state == TransferState.IN_PROGRESS) {
            return 2;
        } else if (state == TransferState.PART_COMPLETED) {
            return 2;
        } else if (state == TransferState.PAUSED) {
            return 5;
        } else if (state == TransferState.PENDING_CANCEL) {
            return 3;
        } else if (state == TransferState.PENDING_NETWORK_DISCONNECT) {
            return 2;
        } else if (state == TransferState.PENDING_PAUSE) {
            return 2;
        } else if (state == TransferState.RESUMED_WAITING) {
            return 2;
        } else if (state == TransferState.UNKNOWN) {
            return 3;
        } else if (state == TransferState.WAITING_FOR_NETWORK) {
            return 2;
        } else if (state == TransferState.WAITING) {
            return 2;
        }

        // Fallback for any state not listed above.
        return 3;

    }

    public boolean pause(int id) {
        // Returns the TransferUtility's answer on whether the pause was applied.
        boolean result = transferUtility.pause(id);
        return result;
    }


    public void cancel2(int id) {
        // Failures are logged rather than thrown, so a stale id does not reach the caller.
        try{
            transferUtility.cancel(id);
            transferUtility.deleteTransferRecord(id);
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    public void cancelAllUploads() {
        // Pending-upload records are not touched here.
        transferUtility.cancelAllWithType(TransferType.UPLOAD);
    }

    public void resume(int id) {
        transferUtility.resume(id);
    }

    /**
     * Resumes each stored pending upload without a callback, then sweeps the TransferUtility,
     * cancelling FAILED or COMPLETED uploads and deleting their records. With no pending uploads
     * the transfer service is stopped first, but the sweep still runs.
     */
    public void resumeAll() {
        ArrayList<PendingUpload> list = CompletionUtils.getPendingUploads(context);

        if (list.size() == 0){
            Application_Pelviria.getInstance().stopService(new Intent(Application_Pelviria.getInstance(), TransferService.class));
        }

        for (PendingUpload record : list) {
            AppUtils.log(record.toString());
            resumeRecord(record, null);
        }
        // CLEAR COMPLETED/ FAILED OBSERVERS
        List<TransferObserver> observers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        for (TransferObserver obs : observers) {
            AppUtils.log("id:" + obs.getId() + " state:" + obs.getState().toString());
            if (obs.getState() == TransferState.FAILED || obs.getState() == TransferState.COMPLETED) {
                transferUtility.cancel(obs.getId());
                transferUtility.deleteTransferRecord(obs.getId());
            }
        }
    }

    /**
     * Invoked from the TransferListener. onStateChanged2 is skipped after a completion that
     * sent a conversion request.
     */
    public interface UploadCallback {

        void onTransferCanceled(AssignmentItem item);

        void onTransferCompleted(AssignmentItem item);

        void onProgress(AssignmentItem item);

        void onStateChanged2(AssignmentItem item, TransferState state);
    }
}
