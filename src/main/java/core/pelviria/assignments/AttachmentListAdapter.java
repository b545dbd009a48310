/*
 * Shows a list of AssignmentItem attachments as rows. The host replaces the whole list through
 * setItems. On each bind the item's progress decides whether the row's one button cancels the
 * upload or removes the file, and the tap goes to the callbacks given at construction.
 */
package core.pelviria.assignments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import categories.AssignmentItem;
import core.pelviria.utils.AppUtils;
import miraro.pelviria.R;

/**
 * The form's attachments: each file's name and upload progress, with Cancel while it uploads and
 * Remove once it is saved (progress 100).
 */
public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.Row> {

    public interface AttachmentListCallbacks {
        void onCancel(AssignmentItem item);

        void onRemove(AssignmentItem item);
    }

    /**
     * Receives the Cancel and Remove taps of every row.
     */
    private final AttachmentListCallbacks callbacks;
    private final ArrayList<AssignmentItem> items = new ArrayList<>();

    public AttachmentListAdapter(AttachmentListCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Copies the references into the adapter's own list, so adding to or removing from the
     * caller's list later changes nothing until the next call; the whole list is redrawn each
     * time.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        AssignmentItem item = items.get(position);
        // Progress of 100 or more counts as saved: at 99 the bar and Cancel show, at 100 the bar
        // hides and the button reads Remove.
        boolean done = item.getProgress() >= 100;
        row.name.setText(item.getFileName());
        row.progress.setProgress(item.getProgress());
        row.progress.setVisibility(done ? View.GONE : View.VISIBLE);
        row.action.setText(AppUtils.translate(done ? "Remove" : "Cancel"));
        // done and item are captured when the row is bound, so a tap acts on the state from the
        // last bind; flipping the button after progress changes needs another setItems.
        row.action.setOnClickListener(v -> {
            if (done) callbacks.onRemove(item);
            else callbacks.onCancel(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views of an item_attachment row once per created row rather than on each
     * bind.
     */
    static class Row extends RecyclerView.ViewHolder {
        final TextView name;
        final ProgressBar progress;
        final Button action;

        Row(View view) {
            super(view);
            name = view.findViewById(R.id.attachment_name);
            progress = view.findViewById(R.id.attachment_progress);
            action = view.findViewById(R.id.attachment_action);
        }
    }
}
