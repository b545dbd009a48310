/*
 * Hosts a LibraryFragment for one group and starts uploads of files picked or captured for it. A
 * local broadcast for "content-pick-file", "content-pick-video" or "content-video-capture" carries
 * the picker's result under the "intent" extra. FilePickerUtils.FileUriTask resolves that Uri to a
 * File. Then, on the main thread, DownloadManager starts the upload and CompletionUtils records it
 * as a pending upload with this groupId and source "group", the form the files-in-process list
 * filters on. The search button opens global search limited to this group's library tab.
 */
package core.pelviria.content_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.pelviria.globalSearch.Activity_GlobalSearch;
import core.pelviria.globalSearch.GlobalSearchFragment;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.CompletionUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.FileNameUtils;
import core.pelviria.utils.FilePickerUtils;
import core.pelviria.utils.PelviriaActivity;

import categories.AssignmentItem;
import categories.LibraryFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

public class Activity_GroupContent extends PelviriaActivity {

    private int groupId;
    private int acadId;
    private boolean openUpload;
    private LibraryFragment libraryFragment;
    private ImageButton searchButton;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives picks for the
     * activity's whole lifetime, including while stopped.
     */
    private BroadcastReceiver contentPickReceiver = new BroadcastReceiver() {

        // Posts to the main looper, so the upload and its record are made on the main thread
        // whichever thread delivers onFileReady.
        private void saveFileOnMainThread(final Intent intent, File file) {
            Handler handler = new Handler(Activity_GroupContent.this.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    saveFileFromUri(file, intent);
                }
            });
        }

        private void saveFileFromUri(File file, Intent intent) {
            String mime = FilePickerUtils.getFileType(file);
            String path = FilePickerUtils.getPath(Activity_GroupContent.this, intent.getData());

            // The returned item supplies the transfer id, mime type and name for the pending
            // record. The stored path is the one resolved from the intent's Uri, not the File's
            // own path.
            AssignmentItem f = DownloadManager.getInstance().upload(file, file.getName(), 0, true, true, null);

            CompletionUtils.addPendingUpload(Activity_GroupContent.this, f.getId(), path, f.getMimeType(), f.getFileName(), groupId, "group");
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Broadcasts without extras are ignored; the Uri to upload sits in the nested intent,
            // not in the broadcast itself.
            if (intent != null && intent.getExtras() != null) {

                final Intent intent2 = (Intent) intent.getExtras().getParcelable("intent");

                FilePickerUtils.FileUriTask asyncFileRetrieval = new FilePickerUtils.FileUriTask(Activity_GroupContent.this, intent2.getData(), new FilePickerUtils.FileLoadCallback() {
                    @Override
                    public void onFileReady(File file) {
                        saveFileOnMainThread(intent2, file);
                    }
                });
                asyncFileRetrieval.execute();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_content);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("content-pick-file");
        intentFilter.addAction("content-pick-video");
        intentFilter.addAction("content-video-capture");
        LocalBroadcastManager.getInstance(this).registerReceiver(contentPickReceiver, intentFilter);

        setToolbarTitle(AppUtils.translate("Group Library"));

        // On a fresh start acadId is the app's current academy; after recreation all three values
        // come from saved state.
        if (savedInstanceState == null) {
            groupId = getIntent().getIntExtra("groupId", 0);
            openUpload = getIntent().getBooleanExtra("openUpload", false);
            acadId = ((Application_Pelviria) getApplication()).getAcademy().getId();
        } else {
            groupId = savedInstanceState.getInt("groupId", 0);
            openUpload = savedInstanceState.getBoolean("openUpload", false);
            acadId = savedInstanceState.getInt("acadId");
        }

        searchButton = findViewById(R.id.search_button);
        searchButton.setImageDrawable(AppUtils.tintedDrawable(this, R.drawable.ic_search, AppUtils.getThemeColor()));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long usr = Application_Pelviria.getInstance().getCurrentUserId();
                List tabs = new ArrayList();
                tabs.add("library");
                Intent intent = new Intent(Activity_GroupContent.this, Activity_GlobalSearch.class);
                // Search is scoped to this academy, the current user and this group, with
                // "library" as both the only tab and the initial one.
                intent.putExtra("state", new GlobalSearchFragment.SearchState(acadId, usr, groupId, tabs, "library"));
                startActivity(intent);
            }
        });

        libraryFragment = new LibraryFragment();
        Bundle data = new Bundle();
        data.putInt("groupId", groupId);
        data.putBoolean("openUpload", openUpload);
        libraryFragment.setArguments(data);

        // replace swaps out any fragment already in the container, so after recreation the shown
        // fragment carries the current arguments.
        FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
        ftm.replace(R.id.fragment_container, libraryFragment);
        ftm.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contentPickReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("groupId", groupId);
        outState.putBoolean("openUpload", openUpload);
        outState.putInt("acadId", acadId);
    }
}
