/*
 * Shows ContentItem cards, with an optional footer row after the last card. Each card gets a
 * Picasso thumbnail, a badge and stripe styled by the item's type string, a title, and a checkbox
 * that shows whether the item's id is in selectedIds. Tapping a card calls the listener's add or
 * remove method, depending on current membership, then rebinds every row. The adapter never edits
 * selectedIds itself. Both lists are set only through setItems, and getItemCount reads items.
 */
package core.pelviria.content_library.content_card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import categories.ContentItem;

import miraro.pelviria.R;

public class ContentCardAdapter extends RecyclerView.Adapter {
    private ContentCardAdapter.SelectionListener listener;
    /**
     * When true, one extra row is counted after the items. For example, 5 items with the footer
     * give a count of 6, and position 5 is the footer.
     */
    private boolean showFooter;
    private ArrayList items;
    private ArrayList selectedIds;

    public ContentCardAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size() + (this.showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is the footer while it is shown
        return this.showFooter && position == this.getItemCount() - 1 ? 1 : 0;
    }

    /**
     * Linear scan of selectedIds that unboxes each Integer and compares it with id, returning true
     * at the first match. An empty list returns false.
     */
    private boolean isSelected(int id) {
        Iterator iterator = this.selectedIds.iterator();

        Integer item;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = (Integer)iterator.next();
        } while(item != id);

        return true;
    }

    /**
     * Picks the placeholder, stripe and tint color from the exact type string. An unmatched type
     * leaves both drawables null and the color 0, and the image still loads with no placeholder.
     */
    private void bindCardStyle(Context ctx, String imageUrl, ImageView thumbnail, ImageView stripe, RelativeLayout container, String type) {
        Drawable placeholder = null;
        Drawable stripeDrawable = null;
        int color = 0;
        switch(type) {
            case "In-Class Training":
                placeholder = ContextCompat.getDrawable(ctx, R.drawable.IN_CLASS_TRAINING_PLACEHOLDER);
                stripeDrawable = ContextCompat.getDrawable(ctx, R.drawable.IN_CLASS_TRAINING_STRIPE);
                color = ContextCompat.getColor(ctx, R.color.IN_CLASS_TRAINING_COLOR);
                break;
            case "Live Session":
                placeholder = ContextCompat.getDrawable(ctx, R.drawable.LIVE_SESSION_PLACEHOLDER);
                stripeDrawable = ContextCompat.getDrawable(ctx, R.drawable.LIVE_SESSION_STRIPE);
                color = ContextCompat.getColor(ctx, R.color.IN_CLASS_TRAINING_COLOR);
                break;
            case "group":
                placeholder = ContextCompat.getDrawable(ctx, R.drawable.GROUP_PLACEHOLDER);
                stripeDrawable = ContextCompat.getDrawable(ctx, R.drawable.GROUP_STRIPE);
                color = ContextCompat.getColor(ctx, R.color.GROUP_COLOR);
                break;
            case "curriculum":
                placeholder = ContextCompat.getDrawable(ctx, R.drawable.CURRICULUM_PLACEHOLDER);
                stripeDrawable = ContextCompat.getDrawable(ctx, R.drawable.CURRICULUM_STRIPE);
                color = ContextCompat.getColor(ctx, R.color.CURRICULUM_COLOR);
                break;
            case "course":
                placeholder = ContextCompat.getDrawable(ctx, R.drawable.COURSE_PLACEHOLDER);
                stripeDrawable = ContextCompat.getDrawable(ctx, R.drawable.COURSE_STRIPE);
                color = ContextCompat.getColor(ctx, R.color.COURSE_COLOR);
                break;
        }

        // The same type drawable is shown while loading and if the load fails.
        Picasso.get().load(imageUrl).placeholder(placeholder).error(placeholder).into(thumbnail);
        // The tinted type badge is only shown over custom images, not over default artwork
        if (imageUrl.contains("/theme/pelviria/assets") || imageUrl.contains("/theme/pelviria/images/academies") || imageUrl.contains("_default_image")) {
            container.setVisibility(View.GONE);
        }else{

        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        Drawable bg = ContextCompat.getDrawable(ctx, R.drawable.CONTAINER_BACKGROUND).mutate();
        bg = DrawableCompat.wrap(bg);
        DrawableCompat.setTint(bg, color);

        container.setBackground(bg);
        stripe.setBackground(stripeDrawable);
        container.setVisibility(View.VISIBLE);
    }}

    public void setItems(ArrayList items, ArrayList selectedIds) {
        this.items = items;
        this.selectedIds = selectedIds;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder abstrHolder, int position) {
        if (abstrHolder instanceof ContentCardAdapter.ItemViewHolder) {
            final ContentCardAdapter.ItemViewHolder holder = (ContentCardAdapter.ItemViewHolder)abstrHolder;
            // Only item holders reach this point, so position is below items.size() and the footer
            // position is never looked up in items.
            ContentItem item = (ContentItem)this.items.get(position);
            Context ctx = holder.itemView.getContext();
            this.bindCardStyle(ctx, item.getImageUrl(), holder.thumbnail, holder.stripe, holder.container, item.getType());
            holder.titleText.setText(item.getTitle());
            // This first value is replaced at the end of the method by selectedIds membership,
            // which is what the checkbox finally shows.
            holder.checkBox.setChecked(item.isSelected());
            // The click handler reads the position back from the tag to find the item in the
            // current list.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContentItem item = (ContentItem)ContentCardAdapter.this.items.get((Integer)v.getTag());
                    if (ContentCardAdapter.this.listener != null) {
                        // The choice between add and remove comes from selectedIds, not from the
                        // checkbox state.
                        if (ContentCardAdapter.this.isSelected(item.getId())) {
                            ContentCardAdapter.this.listener.onItemRemoved(item);
                        } else {
                            ContentCardAdapter.this.listener.onItemAdded(item);
                        }
                    }

                    // Rebinds every row, so each checkbox is recomputed from selectedIds after the
                    // listener has run.
                    ContentCardAdapter.this.notifyDataSetChanged();
                }

            });
            holder.checkBox.setChecked(this.isSelected(item.getId()));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a card layout and type 1 inflates the footer layout, matching
        // getItemViewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.CONTENT_CARD_ITEM : R.layout.CONTENT_CARD_FOOTER, parent, false);
        return viewType == 0 ? new ContentCardAdapter.ItemViewHolder(v) : new ContentCardAdapter.FooterViewHolder(v);
    }

    public boolean isShowFooter() {
        return this.showFooter;
    }

    /**
     * Calls no notify method, so the count changes on screen only after the caller refreshes the
     * adapter.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private RelativeLayout container;
        private ImageView stripe;
        private TextView titleText;
        private CheckBox checkBox;

        public ItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView)view.findViewById(R.id.ITEM_THUMBNAIL);
            this.container = (RelativeLayout)view.findViewById(R.id.ITEM_CONTAINER);
            this.stripe = (ImageView)view.findViewById(R.id.ITEM_STRIPE);
            this.titleText = (TextView)view.findViewById(R.id.ITEM_TITLE);
            this.checkBox = (CheckBox)view.findViewById(R.id.ITEM_CHECKBOX);
        }
    }

    public interface SelectionListener {
        void onItemAdded(ContentItem item);

        void onItemRemoved(ContentItem item);
    }
}
