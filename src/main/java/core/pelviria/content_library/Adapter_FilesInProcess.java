/*
 * Shows a list of AssignmentItem records as rows whose layout follows each item's status: the row
 * labelled Completed for 0, Converting for 1, the upload row for 2 and 5, and Failed for 3 and 4.
 * getItemViewType returns the status itself, so onCreateViewHolder picks a layout and
 * onBindViewHolder fills it from the same number. Pause and resume clicks go straight to the
 * DownloadManager singleton and change the item's status in place before a full refresh. Remove,
 * save and the status 4 action are passed to the FileActionListener supplied by the owner. The
 * items list is shared with the caller and is read again, by the position stored on each button,
 * when that button is clicked.
 */
package core.pelviria.content_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.DownloadManager;
import core.pelviria.utils.ImageLoader;

import categories.AssignmentItem;

import java.util.ArrayList;

import miraro.pelviria.R;

public class Adapter_FilesInProcess extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list of AssignmentItem; each element is cast on access, and toggleListener writes new
     * status values into these same objects.
     */
    private final ArrayList items;
    /**
     * A single loader is reused for every row's thumbnail.
     */
    private final ImageLoader imageLoader;
    /**
     * May be null; the remove, save and item-id handlers check it and do nothing when it is null.
     */
    private final FileActionListener listener;
    /**
     * Points to this adapter so the anonymous toggleListener can call notifyDataSetChanged.
     */
    private final Adapter_FilesInProcess self;


    /**
     * Callbacks for actions the adapter does not perform itself; only pause and resume are handled
     * internally.
     */
    protected interface FileActionListener {
        void onItemIdClick(String name);
        void onRemove(AssignmentItem item);
        void onSave(AssignmentItem item);
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it appear after
     * the next notify call.
     */
    Adapter_FilesInProcess(Context context, ArrayList<AssignmentItem> items, FileActionListener listener) {
        this.context = context;
        this.items = items;
        imageLoader = new ImageLoader(context, false);
        self = this;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is the item's status as returned by getItemViewType; status 1 gets the
        // converting layout.
        if (viewType == 1) {
            View mView = LayoutInflater.from(context).inflate(R.layout.item_file_converting, parent, false);
            return new Adapter_FilesInProcess.ConvertingViewHolder(mView);
        } else if (viewType == 0) {
            View mView = LayoutInflater.from(context).inflate(R.layout.item_file_completed, parent, false);
            return new Adapter_FilesInProcess.CompletedViewHolder(mView);
        } else if (viewType == 3 || viewType == 4) {
            View mView = LayoutInflater.from(context).inflate(R.layout.item_file_failed, parent, false);
            return new Adapter_FilesInProcess.FailedViewHolder(mView);
        } else if (viewType == 2 ||
                viewType == 5) {
            // Statuses 2 and 5 share one layout holding both the uploading and the paused
            // controls, switched by visibility.
            View mView = LayoutInflater.from(context).inflate(R.layout.item_file_uploading, parent, false);
            return new Adapter_FilesInProcess.UploadingViewHolder(mView);
        }
        // Any other status yields no holder.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the status is the view type, a status change moves the row to another layout on
        // the next rebind.
        return ((AssignmentItem) items.get(position)).getStatus();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Adapter_FilesInProcess.ConvertingViewHolder vhConverting;
        Adapter_FilesInProcess.CompletedViewHolder vhCompleted;
        Adapter_FilesInProcess.UploadingViewHolder vhUploading;
        Adapter_FilesInProcess.FailedViewHolder vhFailed;
        // Upload rows share the thumbnail and name, then show one of two control groups.
        if (getItemViewType(position) == 2 ||
                getItemViewType(position) == 5) {
            vhUploading = (Adapter_FilesInProcess.UploadingViewHolder) holder;
             imageLoader.load(((AssignmentItem) items.get(position)).getThumbnailUrl(), vhUploading.thumbnail);
            vhUploading.titleView.setText(((AssignmentItem) items.get(position)).getFileName());

            // Status 2 hides the paused group and shows progress with a pause button; the tag
            // encodes action and position, so row 3 gets "pause7773", which toggleListener splits
            // on "777".
            if(getItemViewType(position) == 2) {
                vhUploading.pausedContainer.setVisibility(View.GONE);
                vhUploading.resumeButton.setVisibility(View.GONE);
                vhUploading.uploadingContainer.setVisibility(View.VISIBLE);
                vhUploading.pauseButton.setVisibility(View.VISIBLE);
                vhUploading.uploadingLabel.setText(AppUtils.translate("Uploading…"));
                vhUploading.uploadPercentView.setText(((AssignmentItem) items.get(position)).getProgress() + "%");
                vhUploading.pauseButton.setText("Pause");
                vhUploading.pauseButton.setTag("pause777" + String.valueOf(position));
                vhUploading.pauseButton.setOnClickListener(toggleListener);
            }else if(getItemViewType(position) == 5){
                vhUploading.uploadingContainer.setVisibility(View.GONE);
                vhUploading.pauseButton.setVisibility(View.GONE);
                vhUploading.pausedContainer.setVisibility(View.VISIBLE);
                vhUploading.resumeButton.setVisibility(View.VISIBLE);
                vhUploading.pausedLabel.setText(AppUtils.translate("Paused"));
                vhUploading.pausedPercentView.setText(((AssignmentItem) items.get(position)).getProgress() + "%");
                vhUploading.resumeButton.setText("Resume");
                vhUploading.resumeButton.setTag("resume777" + String.valueOf(position));
                vhUploading.resumeButton.setOnClickListener(toggleListener);
            }

            // The remove button carries the position as an Integer tag, unlike the String tags on
            // pause and resume, because removeListener casts it to Integer.
            vhUploading.removeButton.setText(AppUtils.translate("Remove"));
            vhUploading.removeButton.setTag(position);
            vhUploading.removeButton.setOnClickListener(removeListener);
            // Logs each upload row's id and progress at error level on every bind.
            Log.e("onBindViewHolder", "For "+((AssignmentItem) items.get(position)).getId() + ": "+((AssignmentItem) items.get(position)).getProgress());
        } else if (getItemViewType(position) == 3 |
                getItemViewType(position) == 4) {

            // Failed rows always read Remove; status 3 removes through the listener, while status
            // 4 sends the item's pending id to onItemIdClick instead.
            vhFailed = (Adapter_FilesInProcess.FailedViewHolder)holder;
            imageLoader.load(((AssignmentItem)items.get(position)).getThumbnailUrl(), vhFailed.thumbnail);
            vhFailed.titleView.setText(((AssignmentItem)items.get(position)).getFileName());
            vhFailed.statusView.setText(AppUtils.translate("Failed"));
            vhFailed.actionButton.setText(AppUtils.translate("Remove"));
            vhFailed.actionButton.setTag(position);
            if(getItemViewType(position) == 3) {
                vhFailed.actionButton.setOnClickListener(removeListener);
            }else {
                vhFailed.actionButton.setOnClickListener(itemIdClickListener);
            }

        } else if (getItemViewType(position) == 0) {
            // Completed rows offer Save, which hands the whole item to onSave.
            vhCompleted = (Adapter_FilesInProcess.CompletedViewHolder)holder;
            imageLoader.load(((AssignmentItem)items.get(position)).getThumbnailUrl(), vhCompleted.thumbnail);
            vhCompleted.titleView.setText(((AssignmentItem)items.get(position)).getFileName());
            vhCompleted.statusView.setText(AppUtils.translate("Completed"));
            vhCompleted.actionButton.setTag(position);
            vhCompleted.actionButton.setText(AppUtils.translate("Save"));
            vhCompleted.actionButton.setOnClickListener(saveListener);
        } else if (getItemViewType(position) == 1) {
            // Converting rows can only be removed.
            vhConverting = (Adapter_FilesInProcess.ConvertingViewHolder)holder;
            imageLoader.load(((AssignmentItem)items.get(position)).getThumbnailUrl(), vhConverting.thumbnail);
            vhConverting.titleView.setText(((AssignmentItem)items.get(position)).getFileName());
            vhConverting.statusView.setText(AppUtils.translate("Converting"));
            vhConverting.actionButton.setText(AppUtils.translate("Remove"));
            vhConverting.actionButton.setTag(position);
            vhConverting.actionButton.setOnClickListener(removeListener);
        }
    }



    /**
     * Holder for status 1 rows; its action button is the layout's remove_button.
     */
    class ConvertingViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView statusView;

        Button actionButton;


        public ConvertingViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.file_thumbnail);
            titleView = itemView.findViewById(R.id.file_title);
            statusView = itemView.findViewById(R.id.file_status);
            actionButton = itemView.findViewById(R.id.remove_button);
        }
    }

    /**
     * Holder for statuses 2 and 5; both control groups are looked up once and shown or hidden on
     * each bind.
     */
    class UploadingViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;

        LinearLayout uploadingContainer;
        TextView uploadingLabel;
        TextView uploadPercentView;
        Button pauseButton;

        LinearLayout pausedContainer;
        TextView pausedLabel;
        TextView pausedPercentView;
        Button resumeButton;

        Button removeButton;


        public UploadingViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.file_thumbnail);
            titleView = itemView.findViewById(R.id.file_title);

            uploadingLabel = itemView.findViewById(R.id.uploading_label);
            uploadPercentView = itemView.findViewById(R.id.uploading_percent);
            pausedLabel = itemView.findViewById(R.id.paused_label);
            pausedPercentView = itemView.findViewById(R.id.paused_percent);

            removeButton = itemView.findViewById(R.id.remove_button);
            pauseButton = itemView.findViewById(R.id.pause_button);
            resumeButton = itemView.findViewById(R.id.resume_button);

            uploadingContainer = itemView.findViewById(R.id.uploading_container);
            pausedContainer = itemView.findViewById(R.id.paused_container);
        }
    }


    /**
     * Holder for statuses 3 and 4, with its action button also bound to remove_button.
     */
    class FailedViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView statusView;
        Button actionButton;

        public FailedViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.file_thumbnail);
            titleView = itemView.findViewById(R.id.file_title);
            statusView = itemView.findViewById(R.id.file_status);
            actionButton = itemView.findViewById(R.id.remove_button);
        }
    }

    /**
     * Holder for status 0; here the action button is save_button.
     */
    class CompletedViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView statusView;
        Button actionButton;

        public CompletedViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.file_thumbnail);
            titleView = itemView.findViewById(R.id.file_title);
            statusView = itemView.findViewById(R.id.file_status);
            actionButton = itemView.findViewById(R.id.save_button);
       }
    }


   // Button tags have the form "<action>777<position>"
   private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For a tag "resume7777" the split gives ["resume", "7"], so position is 7 and the
            // else branch runs.
            int position = Integer.parseInt(((String) view.getTag()).split("777")[1]);
            if (((String) view.getTag()).split("777")[0].equalsIgnoreCase("pause")) {
                // Pausing stops the transfer by id, marks the item status 5 and flips the tag so a
                // second click on the same view resumes.
                DownloadManager.getInstance().pause(((AssignmentItem)items.get(position)).getId());
                ((AssignmentItem)items.get(position)).setStatus(5);
                view.setTag("resume777" + String.valueOf(position));
            } else {
                // Resuming restarts the transfer by id and sets the status back to 2.
                DownloadManager.getInstance().resume(((AssignmentItem)items.get(position)).getId());
                ((AssignmentItem)items.get(position)).setStatus(2);
                view.setTag("pause777" + String.valueOf(position));
            }

            // A full refresh is needed because the status, and with it the view type, has changed;
            // the row is rebound with the other control group.
            self.notifyDataSetChanged();
        }
    };

    private View.OnClickListener itemIdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer position set while binding a status 4 row.
            int position = (Integer) view.getTag();
            if(listener != null) {
                // The pending id is turned into a String before it reaches the listener.
                listener.onItemIdClick(String.valueOf(((AssignmentItem)items.get(position)).getPendingId()));
            }
        }
    };

    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by converting, status 3 failed and upload rows; the item is not taken out of
            // items here, that is left to onRemove.
            int position = (Integer) view.getTag();
            if (listener != null) {
                listener.onRemove((AssignmentItem) items.get(position));
            }
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only completed rows use this listener.
            int position = (Integer) view.getTag();
            if (listener != null) {
                listener.onSave((AssignmentItem) items.get(position));
            }
        }
    };

    /**
     * Receiver that only shows the received intent's action as a short toast.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Toast.makeText(context, "Action: " + action, Toast.LENGTH_SHORT).show();
        }
    }
}
