/*
 * Shows upload rows for AssignmentItem objects and makes each row's action button either Cancel or
 * Delete, depending on the item's status. onBindViewHolder picks one of three layouts: status 8
 * shows the file name and formatted size, status 3 shows a translated failure title, and any other
 * status shows upload progress. The chosen action is stored as the button's tag. The click handler
 * reads that tag to call onCancel or onDelete on the UploadListener given at construction.
 * setItems swaps in the caller's list and redraws every row.
 */
package core.pelviria.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import categories.AssignmentItem;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FilePickerUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

public class UploadAdapter extends RecyclerView.Adapter {

    /**
     * Holds AssignmentItem elements; binding casts each one.
     */
    private ArrayList items = new ArrayList();
    private UploadListener listener;

    public UploadAdapter(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {
        void onCancel(AssignmentItem item);

        void onDelete(AssignmentItem item);
    }

    public class UploadViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView details;
        private TextView actionButton;

        public UploadViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.upload_title);
            details = view.findViewById(R.id.upload_details);
            actionButton = view.findViewById(R.id.upload_action);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof UploadViewHolder) {
            final AssignmentItem item = (AssignmentItem) items.get(position);
            Context context = holder.itemView.getContext();
            final UploadViewHolder uploadHolder = (UploadViewHolder) holder;

            // Cleared first because only the status 8 branch writes details, so a recycled row
            // would otherwise keep a size shown for another item.
            uploadHolder.details.setText("");
            if (item.getStatus() == 8) {
                // finished: show file name and size
                uploadHolder.title.setText(item.getFileName());
                uploadHolder.title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                // getSize() is unboxed with longValue() here, so an item must have a size once it
                // reaches status 8.
                uploadHolder.details.setText(FilePickerUtils.formatSize(item.getSize().longValue()));
                uploadHolder.details.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));

                uploadHolder.actionButton.setText(AppUtils.translate("Delete"));
                uploadHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.text_error));
                uploadHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
                uploadHolder.actionButton.setTag("delete");
            } else if (item.getStatus() == 3) {
                // failed
                uploadHolder.title.setText(AppUtils.translate("Failed"));
                uploadHolder.title.setTextColor(ContextCompat.getColor(context, R.color.text_error));
                uploadHolder.actionButton.setText(AppUtils.translate("Delete"));
                uploadHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.text_error));
                uploadHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
                uploadHolder.actionButton.setTag("delete");
            } else {
                // Progress is appended after an ellipsis, so a progress of 40 gives the title
                // "Uploading…40%".
                String details = "\u2026" + item.getProgress() + "%";
                uploadHolder.title.setText("Uploading" + details);
                uploadHolder.title.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                uploadHolder.actionButton.setText(AppUtils.translate("Cancel"));
                uploadHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.text_action));
                // Passing zeros removes the delete icon that a recycled row may still carry from a
                // status 8 or 3 bind.
                uploadHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                uploadHolder.actionButton.setTag("cancel");
            }

            uploadHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag, not the live status, decides the callback, so it reflects the state
                    // at the last bind. Anything other than "cancel" is treated as delete.
                    if (view.getTag().equals("cancel"))
                        listener.onCancel(item);
                    else {
                        listener.onDelete(item);
                        // After a delete, the size text is cleared at once, before any rebind.
                        uploadHolder.details.setText("");
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload, parent, false);
        return new UploadViewHolder(view);
    }
}
