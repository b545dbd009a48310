/*
 * Binds supplemental materials into RecyclerView rows, with an optional loading footer after the
 * last material. Each row shows an image, a title, a subtitle, an optional date and a download
 * control that is shown only when there is a usable download URL. The row and its download control
 * both carry the item in their tag. The shared click handlers read that tag and pass the item to
 * the EventMaterialsListener, which receives row taps and download taps separately.
 */
package core.schoox.events.eventCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;

import java.util.ArrayList;

import supplemental.SupplementalItem;

import miraro.pelviria.R;

public class EventMaterialsAdapter extends RecyclerView.Adapter {
    private boolean showFooter = false;
    private ArrayList<SupplementalItem> items = new ArrayList<>();
    private EventMaterialsListener listener;

    public EventMaterialsAdapter(EventMaterialsListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates a material row and any other type inflates the loading footer. The
        // holder class is chosen by the same test.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.itemSupplementalMaterial : R.layout.itemLoading, parent, false);
        return viewType == 0 ? new EventMaterialsAdapter.ContentViewHolder(view) : new EventMaterialsAdapter.LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders carry no data and are skipped, so items.get is never called for the extra
        // last position.
        if (holder instanceof EventMaterialsAdapter.ContentViewHolder) {
            EventMaterialsAdapter.ContentViewHolder contentHolder = (EventMaterialsAdapter.ContentViewHolder) holder;
            Context context = contentHolder.itemView.getContext();
            SupplementalItem item = items.get(position);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width and wraps
            // its content vertically.
            contentHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            // A null URL, or one that emptyToNull turns into null, shows the placeholder directly.
            // Otherwise Picasso shows the placeholder until the image loads.
            if (item.getImageUrl() != null && AppUtils.emptyToNull(item.getImageUrl()) != null)
                Picasso.get().load(item.getImageUrl()).placeholder(R.drawable.materialPlaceholder).into(ContentViewHolder.getImage(contentHolder));
            else
                ContentViewHolder.getImage(contentHolder).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.materialPlaceholder));

            ContentViewHolder.getTitleText(contentHolder).setText(item.getTitle());

            // The subtitle uses the lecture title first, then the course title. With neither, the
            // subtitle is cleared.
            if (AppUtils.emptyToNull(item.getLectureTitle()) != null)
                ContentViewHolder.getSubtitleText(contentHolder).setText(String.format(AppUtils.translate("Lecture: %s"), item.getLectureTitle()));
            else if (AppUtils.emptyToNull(item.getCourseTitle()) != null)
                ContentViewHolder.getSubtitleText(contentHolder).setText(String.format(AppUtils.translate("Course: %s"), item.getCourseTitle()));
            else
                ContentViewHolder.getSubtitleText(contentHolder).setText("");

            // The text is cleared as well as the view hidden, so a recycled row never shows a date
            // left over from another item.
            if (AppUtils.emptyToNull(item.getDate()) != null) {
                ContentViewHolder.getDateText(contentHolder).setVisibility(View.VISIBLE);
                ContentViewHolder.getDateText(contentHolder).setText(item.getDate());
            } else {
                ContentViewHolder.getDateText(contentHolder).setVisibility(View.GONE);
                ContentViewHolder.getDateText(contentHolder).setText("");
            }

            // The download control shows only when the URL is non-empty and is not the literal
            // text "false", ignoring case. For example, "FALSE" hides it.
            ContentViewHolder.getDownloadContainer(contentHolder).setVisibility(AppUtils.emptyToNull(item.getDownloadUrl()) != null && !item.getDownloadUrl().equalsIgnoreCase("false") ? View.VISIBLE : View.GONE);
            // The item is tagged on the control so the one shared handler can tell which item was
            // tapped. Rebinding a recycled row replaces the tag.
            ContentViewHolder.getDownloadContainer(contentHolder).setTag(item);

            ContentViewHolder.getDownloadContainer(contentHolder).setOnClickListener(v -> onDownloadClicked(v));

            // The whole row carries the item too, so tapping anywhere outside the download control
            // reports a row click.
            contentHolder.itemView.setTag(item);

            contentHolder.itemView.setOnClickListener(v -> onRowClicked(v));
        }
    }

    private void onDownloadClicked(View v) {
        listener.onDownload((SupplementalItem) v.getTag());
    }

    private void onRowClicked(View v) {
        listener.onRowClick((SupplementalItem) v.getTag());
    }

    /**
     * Unlike setItems, this notifies the adapter, so the footer appears or disappears right away.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while showFooter is set. For example, 3
        // items with the footer on give a count of 4, and position 3 returns type 1.
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showFooter ? 1 : 0);
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * The adapter keeps the caller's list itself and redraws every row.
     */
    public void setItems(ArrayList<SupplementalItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface EventMaterialsListener {
        void onDownload(SupplementalItem i);

        void onRowClick(SupplementalItem i);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private TextView title;
        private TextView subtitle;
        private TextView date;
        private LinearLayout downloadContainer;
        private TextView downloadLabel;

        /**
         * The download label is translated once, when the holder is created, and is not set again
         * on each bind.
         */
        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.materialImage);
            title = itemView.findViewById(R.id.materialTitle);
            subtitle = itemView.findViewById(R.id.materialSubtitle);
            date = itemView.findViewById(R.id.materialDate);
            downloadContainer = itemView.findViewById(R.id.downloadContainer);

            downloadLabel = itemView.findViewById(R.id.downloadLabel);
            downloadLabel.setText(AppUtils.translate("Download"));
        }

        static LinearLayout getDownloadContainer(ContentViewHolder contentHolder) {
            return contentHolder.downloadContainer;
        }

        static RoundedImageView getImage(ContentViewHolder contentHolder) {
            return contentHolder.image;
        }

        static TextView getDateText(ContentViewHolder contentHolder) {
            return contentHolder.date;
        }

        static TextView getSubtitleText(ContentViewHolder contentHolder) {
            return contentHolder.subtitle;
        }

        static TextView getTitleText(ContentViewHolder contentHolder) {
            return contentHolder.title;
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
