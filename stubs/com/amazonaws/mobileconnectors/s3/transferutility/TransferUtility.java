// Stand-in for the AWS Mobile SDK's TransferUtility, written for Pelviria. A local folder stands
// for S3: the system property "s3.local.dir" (default: "s3" under the context's files dir), one
// subfolder a bucket, the key a path under it. Transfers copy in chunks on background threads and
// live in this process only; their ids are unique across every TransferUtility.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.amazonaws.mobileconnectors.s3.transferutility.TransferState.*;

public class TransferUtility {
    private static final int CHUNK = 64 * 1024;
    private static final Map<Integer, TransferObserver> TRANSFERS = new ConcurrentSkipListMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "s3-transfer");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;

    private TransferUtility(Context context) {
        this.context = context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;

        /** The local folder needs no client; the call is kept for the app's chain. */
        public Builder s3Client(AmazonS3Client s3) {
            return this;
        }

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(context);
        }
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return start(new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.UPLOAD, key, file, objectFile(bucket, key), null));
    }

    public TransferObserver download(String bucket, String key, File file, TransferListener listener) {
        return start(new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.DOWNLOAD, key, objectFile(bucket, key), file, listener));
    }

    public TransferObserver getTransferById(int id) {
        return TRANSFERS.get(id);
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        List<TransferObserver> found = new ArrayList<>();
        for (TransferObserver t : TRANSFERS.values()) {
            if (t.type == type) {
                found.add(t);
            }
        }
        return found;
    }

    /** A running copy stops after its current chunk; one not yet started stays put. */
    public boolean pause(int id) {
        TransferObserver t = TRANSFERS.get(id);
        if (t == null) {
            return false;
        }
        synchronized (t) {
            switch (t.state) {
                case WAITING, RESUMED_WAITING -> t.setState(PAUSED);
                case IN_PROGRESS -> t.setState(PENDING_PAUSE);
                default -> {
                    return false;
                }
            }
        }
        return true;
    }

    /** Continues a paused or failed transfer from the bytes already copied; null for an unknown id. */
    public TransferObserver resume(int id) {
        TransferObserver t = TRANSFERS.get(id);
        if (t == null) {
            return null;
        }
        synchronized (t) {
            switch (t.state) {
                case PENDING_PAUSE -> t.setState(IN_PROGRESS);
                case PAUSED, FAILED -> {
                    t.setState(RESUMED_WAITING);
                    WORKERS.execute(() -> copy(t));
                }
                default -> {
                }
            }
        }
        return t;
    }

    /** Stops the transfer and removes what it had partly written. Finished transfers are left alone. */
    public boolean cancel(int id) {
        TransferObserver t = TRANSFERS.get(id);
        if (t == null) {
            return false;
        }
        synchronized (t) {
            switch (t.state) {
                case IN_PROGRESS, PENDING_PAUSE -> t.setState(PENDING_CANCEL);
                case WAITING, RESUMED_WAITING, PAUSED -> {
                    if (t.bytesCurrent > 0) {
                        t.target.delete();
                    }
                    t.setState(CANCELED);
                }
                default -> {
                    return false;
                }
            }
        }
        return true;
    }

    public void cancelAllWithType(TransferType type) {
        for (TransferObserver t : getTransfersWithType(type)) {
            cancel(t.id);
        }
    }

    public boolean deleteTransferRecord(int id) {
        cancel(id);
        return TRANSFERS.remove(id) != null;
    }

    private File objectFile(String bucket, String key) {
        String dir = System.getProperty("s3.local.dir");
        File root = dir != null ? new File(dir) : new File(context.getFilesDir(), "s3");
        return new File(new File(root, bucket), key);
    }

    private static TransferObserver start(TransferObserver t) {
        TRANSFERS.put(t.id, t);
        WORKERS.execute(() -> copy(t));
        return t;
    }

    /**
     * Copies source to target from bytesCurrent on. Only the latest run of a transfer settles its
     * end state, so a run that paused cannot finish over the run that resumed it.
     */
    private static void copy(TransferObserver t) {
        int run;
        synchronized (t) {
            if (t.state != WAITING && t.state != RESUMED_WAITING) {
                return;
            }
            run = ++t.runs;
            t.setState(IN_PROGRESS);
        }
        IOException failure = null;
        try (RandomAccessFile in = new RandomAccessFile(t.source, "r"); OutputStream out = openTarget(t)) {
            long total = in.length();
            in.seek(t.bytesCurrent);
            t.progress(total);
            byte[] chunk = new byte[CHUNK];
            int n;
            while (!stopAsked(t) && (n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                t.bytesCurrent += n;
                t.progress(total);
            }
        } catch (IOException e) {
            failure = e;
        }
        synchronized (t) {
            if (t.runs != run) {
                return;
            }
            if (t.state == PENDING_CANCEL) {
                t.target.delete();
                t.setState(CANCELED);
            } else if (t.state == IN_PROGRESS) {
                if (failure != null) {
                    t.error(failure);
                }
                t.setState(failure == null ? COMPLETED : FAILED);
            }
        }
    }

    /** Checked between chunks: a pause asked for takes effect here, a cancel ends the copy. */
    private static boolean stopAsked(TransferObserver t) {
        synchronized (t) {
            if (t.state == PENDING_PAUSE) {
                t.setState(PAUSED);
            }
            return t.state != IN_PROGRESS;
        }
    }

    private static OutputStream openTarget(TransferObserver t) throws IOException {
        File dir = t.target.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        return new FileOutputStream(t.target, t.bytesCurrent > 0);
    }
}
