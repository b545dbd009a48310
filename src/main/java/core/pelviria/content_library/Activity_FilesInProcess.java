/*
 * Lists uploads still in process for a group, an academy or the user. It merges two sources:
 * pending uploads stored on the device, kept when DownloadManager maps their transfer to a
 * non-negative status, and pending files from a server GET on apiUrl, which LoadFilesTask parses
 * and appends. Each rebuild by buildFileList or loadFiles assigns a new files list before a new
 * LoadFilesTask refills it, which is how older tasks learn they are stale. Transfer state changes,
 * a "send_push_refresh" broadcast and returning from the save screen all lead to refreshFiles.
 * Removal goes through a confirmation dialog whose id picks either a local cancel or a server
 * delete.
 */
package core.pelviria.content_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import core.pelviria.content_library.save.Activity_Save;
import core.pelviria.utils.AlertDialogFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CompletionUtils;
import core.pelviria.utils.ContentParser;
import core.pelviria.utils.DownloadManager;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.PendingUpload;
import core.pelviria.utils.PelviriaActivity;

import categories.AssignmentItem;
import categories.DeletePendingFileTask;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import files.PathUtils;
import miraro.pelviria.R;

/**
 * Acts as DownloadManager's upload callback, the adapter's action listener and the delete dialog's
 * click listener, so all three report back into this activity.
 */
public class Activity_FilesInProcess extends PelviriaActivity implements DownloadManager.UploadCallback, Adapter_FilesInProcess.FileActionListener, AlertDialogFragment.AlertClickListener {

    private RecyclerView recyclerView;
    /**
     * Device entry held between onRemove and the dialog's confirmation.
     */
    private AssignmentItem selectedFile;
    /**
     * Raw list of AssignmentItem shared with the adapter and LoadFilesTask; it is replaced rather
     * than cleared on each rebuild, and LoadFilesTask compares references against it.
     */
    private ArrayList files = new ArrayList();
    /**
     * Categories parsed from the last server response and forwarded to the save screen by onSave;
     * empty until a load succeeds.
     */
    private ArrayList categories = new ArrayList();
    private Activity_FilesInProcess activity;
    private TextView emptyView;
    private Application_Pelviria app;
    private int acadId;
    private int groupId;
    private String apiUrl;
    private boolean reloadOnResume = false;
    /**
     * Server id held between onItemIdClick and the dialog's confirmation.
     */
    private String failedElementId;
    private ProgressBar progressBar;
    private MyReceiver receiver;

    /**
     * Deletes a failed file on the server, showing the progress bar while the request runs. The
     * callback reacts only through onError: a returned "1" reloads the whole list from the server,
     * "0" shows a generic error, and any other string or a success changes nothing.
     */
    private void deleteFileOnServer(String id) {
        DeletePendingFileTask req = new DeletePendingFileTask(id, new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                if (error.equalsIgnoreCase("1")) {
                    loadFiles();
                } else if (error.equalsIgnoreCase("0")) {
                    AppUtils.showErrorMessage(activity);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {

            }

        });
        req.execute(new Void[0]);
    }

    /**
     * Rebuilds files from the device's pending uploads. With groupId 0 the first test passes for
     * every upload, so an upload is kept when its source is non-null or its sourceId equals
     * acadId. It is still dropped if mapTransferState gives a negative status for its transfer id.
     */
    private void buildFileList() {
        files = new ArrayList<>();
        ArrayList operations = CompletionUtils.getPendingUploads(activity);
        for (int i = 0; i < operations.size(); i++) {
            // In a group only group uploads or those of this group; otherwise uploads with a source or of this academy
            if (groupId <= 0 || "group".equalsIgnoreCase(((PendingUpload) operations.get(i)).getSource()) || ((PendingUpload) operations.get(i)).getSourceId() == groupId) {
                if (((PendingUpload) operations.get(i)).getSource() != null || ((PendingUpload) operations.get(i)).getSourceId() == acadId) {
                    AssignmentItem f = new AssignmentItem();
                    String pth = ((PendingUpload) operations.get(i)).getPath();
                    f.setFileName(PathUtils.getFileName(pth));
                    f.setFilePath(pth);
                    f.setExtension(PathUtils.getExtension(pth));
                    f.setMimeType(((PendingUpload) operations.get(i)).getMimeType());
                    f.setId(((PendingUpload) operations.get(i)).getTransferId());
                    int st = DownloadManager.getInstance().mapTransferState(f.getId());
                    if (st >= 0) {
                        f.setStatus(st);
                        files.add(f);
                    }
                }
            }
        }
    }

    /**
     * Overwrites every entry whose id matches f, so the caller's copy wins over the one just
     * rebuilt from storage. An entry with status 2 also gets its transfer listener reattached to
     * this activity.
     */
    private void updateFileEntry(AssignmentItem f) {
        for (int i = 0, ls = files.size(); i < ls; i++) {
            if (((AssignmentItem) files.get(i)).getId() == f.getId()) {
                files.set(i, f);
            }
        }

        if (f.getStatus() == 2) {
            DownloadManager.getInstance().reattachListener(f, Activity_FilesInProcess.this);
        }
    }

    /**
     * Full reload used after a server delete: it starts from an empty list without calling
     * buildFileList, so only what the server returns is shown.
     */
    private void loadFiles() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        files = new ArrayList();
        new LoadFilesTask().execute(new String[]{apiUrl});
    }

    /**
     * The id is both target id and fragment tag, and onAlertClick branches on the same string.
     * Being non-cancelable, the dialog closes only through its buttons.
     */
    private void showDeleteConfirmation(String id) {
        DialogFragment alertDialog = new AlertDialogFragment.Builder().setTargetId(id).setTheme(R.style.delete_dialog).setTitle(AppUtils.translate("Delete")).setMessage(AppUtils.translate("This action cannot be undone. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).build();
        alertDialog.show(getSupportFragmentManager(), id);
        alertDialog.setCancelable(false);
    }

    /**
     * Unlike loadFiles this keeps device uploads: it rebuilds them first, then the task appends
     * the server list. The progress bar is not touched here.
     */
    private void refreshFiles() {
        buildFileList();
        new LoadFilesTask().execute(new String[]{apiUrl});
    }

    /**
     * Attaches this activity as listener for entries with status 2 or 5; onCreate calls it right
     * after the first buildFileList.
     */
    private void resumePendingTransfers() {
        for (AssignmentItem file : (ArrayList<AssignmentItem>) files) {
            if (file.getStatus() == 2 || file.getStatus() == 5) {
                DownloadManager.getInstance().attachListener(file, Activity_FilesInProcess.this);
            }
        }
    }

    /**
     * Fetches the pending-file JSON on a background thread and merges it on the main thread.
     * target records which files list existed when the task was created.
     */
    private class LoadFilesTask extends AsyncTask {

        private final ArrayList target = files;

        protected String fetchFileList(String... params) {
            String urlString = params[0];
            HttpHelper httpClient = HttpHelper.INSTANCE;
            return httpClient.doGetRequest(urlString, true);
        }

        protected void onFilesLoaded(String result) {
            super.onPostExecute(result);
            // A later rebuild has replaced files, so this response belongs to an old list and is
            // dropped; only the newest task fills the current list.
            if (target != files) {
                return;
            }
            try {
                if (result != null) {
                    // Server entries are appended after the device entries already in the list,
                    // and a new adapter bound to the current list is set each time.
                    files.addAll(ContentParser.parsePendingFiles(result));
                    categories = ContentParser.parseCategories(result);
                    recyclerView.setAdapter(new Adapter_FilesInProcess(activity, files, activity));
                    progressBar.setVisibility(View.GONE);
                    if (files.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A null response shows an error message and leaves the view visibility as it
                    // was.
                    AppUtils.showErrorMessage(activity);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(activity);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFileList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFilesLoaded((String) result);
        }
    }

    @Override
    public void onTransferCompleted(AssignmentItem f) {
    }

    @Override
    public void onTransferCanceled(AssignmentItem f) {
    }

    /**
     * Runs on each progress update and notifies the whole adapter, since the item's position is
     * not looked up.
     */
    @Override
    public void onProgress(AssignmentItem f) {
        Log.e("onProgressUpdate", "For " + f.getId() + ": " + f.getProgress());
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAlertClick(String id, boolean positive, Serializable object) {
        // delete_element cancels a transfer on the device: it removes the stored pending record,
        // cancels the transfer in DownloadManager and drops the item from the shown list, without
        // contacting the server.
        if (id.equals("delete_element")) {
            if (positive) {
                CompletionUtils.removePendingUpload(activity, selectedFile.getId());
                DownloadManager.getInstance().cancel2(selectedFile.getId());
                files.remove(selectedFile);
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        } else if (id.equals("delete_failed_element")) {
            if (positive) {
                deleteFileOnServer(failedElementId);
            }
        }
    }

    /**
     * Opens the save screen for an entry and sets reloadOnResume so onStart reloads on return. The
     * title is the file name up to its first dot, for example "notes.v2.pdf" gives "notes". The
     * ids go as strings and the thumbnail as a one-item list.
     */
    @Override
    public void onSave(AssignmentItem f) {
        reloadOnResume = true;
        Intent intent = new Intent(activity, Activity_Save.class);
        Bundle bundle = new Bundle();
        String fl = f.getFileName();
        if (fl.contains(".")) {
            fl = fl.substring(0, fl.indexOf("."));
        }
        bundle.putString("title", fl);
        bundle.putString("description", "");
        bundle.putSerializable("categories", categories);
        bundle.putBoolean("isFile", true);
        ArrayList arrayUrls = new ArrayList();
        arrayUrls.add(f.getThumbnailUrl());
        bundle.putSerializable("images", arrayUrls);
        bundle.putInt("groupId", groupId);
        bundle.putString("pendingId", String.valueOf(f.getPendingId()));
        bundle.putString("fileElementId", String.valueOf(f.getFileElementId()));
        bundle.putString("elementId", String.valueOf(f.getElementId()));
        bundle.putString("filename", f.getFileName());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onItemIdClick(String id) {
        this.failedElementId = id;
        showDeleteConfirmation("delete_failed_element");
    }

    @Override
    public void onRemove(AssignmentItem f) {
        this.selectedFile = f;
        showDeleteConfirmation("delete_element");
    }

    /**
     * Order matters: ids come from saved state or extras before apiUrl is built, and device
     * uploads are listed before the first server fetch so they can show at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MyReceiver();
        setContentView(R.layout.activity_files_in_process);
        activity = this;
        setToolbarTitle(AppUtils.translate("Files in process"));
        app = (Application_Pelviria) getApplicationContext();
        if (savedInstanceState != null) {
            acadId = savedInstanceState.getInt("acadId");
            groupId = savedInstanceState.getInt("groupId");
        } else {
            acadId = getIntent().getExtras().getInt("acadId");
            // A missing extra or one of 0 falls back to the app's current academy.
            if (acadId == 0) {
                acadId = app.getAcademy().getId();
            }
            groupId = getIntent().getExtras().getInt("groupId");
        }
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_text);
        emptyView.setText(AppUtils.translate("No files are being processed right now"));
        progressBar = findViewById(R.id.progress_bar);
        // groupId takes priority; the personal endpoint is used only when acadId is still 0 after
        // the fallback.
        if (groupId > 0) {
            apiUrl = AppUtils.baseUrl + "mobile/library.php?action=getPendingFilesGroup&groupId=" + groupId;
        } else if (acadId == 0) {
            apiUrl = AppUtils.baseUrl + "mobile/library.php?action=getPendingFilesPersonal";
        } else apiUrl = AppUtils.baseUrl + "mobile/library.php?action=getPendingFilesAcademy&acadId=" + acadId;
        buildFileList();
        resumePendingTransfers();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(AppUtils.dpToPx(activity, 12)));

        // With device entries the list shows immediately and the server task later appends to it;
        // otherwise the spinner shows until the task finishes.
        if (files.size() > 0) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new Adapter_FilesInProcess(activity, files, Activity_FilesInProcess.this));
        } else {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        new LoadFilesTask().execute(new String[]{apiUrl});
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, so no menu item reaches the default handling.
        return true;
    }

    @Override
    protected void onPause() {
        try {
            // Pairs with registration in onResume, so refresh broadcasts are handled only while
            // the activity is in the foreground. A failure to unregister is ignored.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter ifilter = new IntentFilter("send_push_refresh");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, ifilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putInt("groupId", groupId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set only by onSave. The flag is cleared after the reload starts, so the reload
        // happens once per save.
        if (reloadOnResume) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            refreshFiles();
            reloadOnResume = false;
        }
    }

    @Override
    public void onStateChanged2(AssignmentItem f, TransferState newState) {
        if (newState != TransferState.IN_PROGRESS) {
            refreshFiles();
            updateFileEntry(f);
        }
    }

    /**
     * Adds the given spacing below every item and above only the first, plus 7 dp on each side.
     * With 12 dp the first item sits 12 dp from the top and items are 12 dp apart.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            if (position == 0) {
                outRect.top = spacing;
            }

            outRect.bottom = spacing;
            outRect.right = AppUtils.dpToPx(activity, 7);
            outRect.left = AppUtils.dpToPx(activity, 7);
        }
    }

    /**
     * Refreshes when the payload's source_id matches one of three things: this academy with a
     * source containing "acad", the stored user id whatever the source, or this group with source
     * "group". The tests run in that order and each calls refreshFiles.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage("REFRESH");
            Bundle b = intent.getExtras();
            if (b.getInt("source_id") == acadId && b.getString("source").trim().toLowerCase().contains("acad")) {
                refreshFiles();
            } else if (b.getInt("source_id") == Integer.parseInt(AppUtils.getPreferences(context).getString("userid", ""))) {
                refreshFiles();
            } else if (b.getInt("source_id") == groupId && "group".equalsIgnoreCase(b.getString("source"))) {
                refreshFiles();
            }
        }
    }
}
