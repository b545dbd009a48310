// Stand-in for the AWS Mobile SDK's TransferObserver, written for Pelviria: one in-process
// transfer made by TransferUtility, which tells its listener of each change on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.function.Consumer;

public class TransferObserver {
    final int id;
    final TransferType type;
    final File source;
    final File target;
    private final String key;
    private volatile TransferListener listener;

    // Changed under this object's lock; see TransferUtility.
    volatile TransferState state = TransferState.WAITING;
    long bytesCurrent;
    int runs;

    TransferObserver(int id, TransferType type, String key, File source, File target, TransferListener listener) {
        this.id = id;
        this.type = type;
        this.key = key;
        this.source = source;
        this.target = target;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public TransferState getState() {
        return state;
    }

    /** Replaces the listener; events still queued go to the new one. */
    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void setState(TransferState newState) {
        state = newState;
        post(l -> l.onStateChanged(id, newState));
    }

    /** Reports the bytes copied so far; a transfer of no bytes has no progress to report. */
    void progress(long total) {
        long current = bytesCurrent;
        if (total > 0) {
            post(l -> l.onProgressChanged(id, current, total));
        }
    }

    void error(Exception e) {
        post(l -> l.onError(id, e));
    }

    private void post(Consumer<TransferListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TransferListener l = listener;
            if (l != null) {
                event.accept(l);
            }
        });
    }
}
