/*
 * Shows a list of attachments as rows with a name, a formatted date and a thumbnail that Picasso
 * loads, plus Download and Delete actions. A tap on the thumbnail opens the image viewer activity
 * with the attachment URL. Download and Delete taps go to the listener given to setListener. The
 * context used to start the viewer is captured in onCreateViewHolder, and the listener must be set
 * before a Download or Delete tap.
 */
package core.schoox.coaching.coaching_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.pelviria.utils.AppUtils;

import data.Attachment;

import java.util.ArrayList;

import media.ImageItem;

import miraro.pelviria.R;

public class AttachmentAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private ArrayList<Attachment> items = new ArrayList<>();
    /**
     * Captured from the parent in onCreateViewHolder; openImage needs it to start the viewer
     * activity.
     */
    private Context context;
    private AttachmentListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttachmentViewHolder) {
            AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;
            Attachment attachment = items.get(position);
            viewHolder.nameView.setText(attachment.getName());
            viewHolder.dateView.setText(core.pelviria.utils.DateUtils.formatDate(attachment.getDate()));
            // The placeholder drawable shows while the thumbnail loads and also replaces it when
            // loading fails.
            Picasso.get()
                    .load(attachment.getThumbnailUrl())
                    .placeholder(R.drawable.attachment_placeholder)
                    .error(R.drawable.attachment_placeholder)
                    .into(viewHolder.iconView);
            // A click listener is attached only when the URL is non-empty; passing null clears any
            // listener left over from a recycled row.
            viewHolder.iconView.setOnClickListener(AppUtils.nullIfEmpty(attachment.getUrl()) != null ? view -> openImage(attachment, view) : null);
            // Download appears only when the id is non-zero and the URL is non-empty; for example,
            // id 0 with a URL still hides it.
            if (attachment.getId() != 0 && AppUtils.nullIfEmpty(attachment.getUrl()) != null) {
                viewHolder.downloadView.setVisibility(View.VISIBLE);
                viewHolder.downloadView.setText(AppUtils.translate("Download"));
                // The tag holds the adapter position, which onDownloadClick reads back to index
                // items; each bind rewrites it.
                viewHolder.downloadView.setTag(position);
                viewHolder.downloadView.setOnClickListener(view -> onDownloadClick(view));
            } else {
                viewHolder.downloadView.setVisibility(View.GONE);
            }
            // Delete is hidden only for a non-zero id that canDelete rejects, so rows with id 0
            // always show Delete.
            if (attachment.getId() != 0 && !attachment.canDelete()) {
                viewHolder.deleteView.setVisibility(View.GONE);
            } else {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
                viewHolder.deleteView.setText(AppUtils.translate("Delete"));
                // The tag holds the Attachment object itself, so onDeleteClick needs no lookup in
                // items.
                viewHolder.deleteView.setTag(attachment);
                viewHolder.deleteView.setOnClickListener(view -> onDeleteClick(view));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coaching_card_attachment, parent, false);
        return new AttachmentViewHolder(view);
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private TextView dateView;
        private TextView downloadView;
        private TextView deleteView;

        public AttachmentViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.attachment_name);
            this.iconView = view.findViewById(R.id.attachment_icon);
            this.dateView = view.findViewById(R.id.attachment_date);
            this.downloadView = view.findViewById(R.id.attachment_download);
            this.deleteView = view.findViewById(R.id.attachment_delete);
        }
    }

    private void openImage(Attachment attachment, View view) {
        Intent intent = new Intent(context, Activity_ImageViewer.class);
        Bundle bundle = new Bundle();
        // The viewer receives the URL wrapped in an ImageItem under the "image" key.
        bundle.putSerializable("image", new ImageItem(attachment.getUrl()));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void onDownloadClick(View view) {
        int position = (int) view.getTag();
        Attachment attachment = items.get(position);
        // The URL and name of the tapped row go to the listener, which does the download.
        listener.onDownload(attachment.getUrl(), attachment.getName());
    }

    private void onDeleteClick(View view) {
        Attachment attachment = (Attachment) view.getTag();
        listener.onDelete(attachment);
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface AttachmentListener {
        void onDelete(Attachment attachment);

        void onDownload(String url, String name);
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }
}
