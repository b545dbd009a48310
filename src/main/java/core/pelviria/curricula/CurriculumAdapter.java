/*
 * Binds curriculum entries into the rows of a load-more RecyclerView list and styles each row as
 * an event, a course or a learning path. bindItemViewHolder reads the item at the bound position
 * from items2 and picks a branch from the item's type or parent type. That branch sets the type
 * label, the tinted circular icon, the badge, the action area and the separator, and then the
 * method fills in progress and loads the thumbnail with Picasso. Each row's root view carries its
 * position as a tag, which the shared itemClickListener reads back to find the item and pass it to
 * callback. setItems and updateProgress change the same items2 list that binding and clicks read.
 */
package core.pelviria.curricula;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.CircleImageView;
import core.pelviria.utils.DateUtils;
import core.pelviria.utils.LoadMoreAdapter;
import core.pelviria.utils.LoadMoreListView;
import core.pelviria.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import miraro.pelviria.R;

import app.curriculum.CurriculumItem;

/**
 * Extends LoadMoreAdapter, which receives the list and the load-more listener in the constructor;
 * this class supplies row creation and binding through createItemViewHolder and
 * bindItemViewHolder.
 */
public class CurriculumAdapter extends LoadMoreAdapter {

    // Both arrays share one order: course, learning path, in-class event, virtual event
    private static final String[] TYPE_COLORS = {"#169be7", "#014876", "#637c8c", "#adc279", "#30a5b3"};
    /**
     * Each icon is tinted with R.color.type_icon_tint at bind time and drawn over a circle filled
     * with the color at the same index.
     */
    private static final int[] TYPE_ICONS = {R.drawable.ic_course_type, R.drawable.ic_learning_path_type, R.drawable.ic_in_class_event_type, R.drawable.ic_virtual_event_type, R.drawable.ic_other_type};

    /**
     * Receives the item of a tapped row; being protected, it can be implemented only from this
     * package or from subclasses.
     */
    protected interface OnItemSelectedListener {
        void onItemSelected(CurriculumItem item);
    }

    /**
     * May be null, in which case row clicks are ignored.
     */
    private OnItemSelectedListener callback;
    private Context context;
    /**
     * Must be an ArrayList, because both the constructor and setItems cast to it; its indexes are
     * adapter positions.
     */
    private ArrayList items2;
    /**
     * When true, course rows never show the separator, even for items whose code is "#".
     */
    private boolean isReadOnly;
    private boolean isCompact;

    /**
     * A single listener is shared by all rows; it depends on bindItemViewHolder having set the
     * row's tag to an Integer position, or the cast throws.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (callback == null) return;
            int position = (Integer) v.getTag();
            CurriculumItem item = (CurriculumItem) items2.get(position);
            callback.onItemSelected(item);
            return;
        }
    };

    /**
     * context is taken from the RecyclerView, and dataSet goes to LoadMoreAdapter and is also kept
     * as items2, so a List that is not an ArrayList throws ClassCastException here.
     */
    public CurriculumAdapter(RecyclerView recyclerView, List dataSet, LoadMoreListView.LoadMoreListener listener, OnItemSelectedListener callback, boolean isCompact, boolean isReadOnly) {
        super(recyclerView, dataSet, listener);
        this.context = recyclerView.getContext();
        this.items2 = (ArrayList) dataSet;
        this.callback = callback;
        this.isCompact = isCompact;
        this.isReadOnly = isReadOnly;
    }

    /**
     * The date and time text comes from DateUtils.formatRange over the item's start and end date
     * and time; only event rows call this.
     */
    private void bindDetails(ViewHolder holder, CurriculumItem item) {
        String details = DateUtils.formatRange(item.getStartDate(), item.getEndDate(), item.getStartTime(), item.getEndTime());

        holder.getDetailsText().setText(details);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        ViewHolder holder = (ViewHolder) rawHolder;
        Context context = rawHolder.itemView.getContext();
        // The tag and listener are set on every bind, so a recycled row always points at its
        // current position, and an event row that cleared its listener below gets it back when
        // reused.
        holder.getRootView().setTag(position);
        holder.getRootView().setOnClickListener(itemClickListener);
        CurriculumItem item = (CurriculumItem) items2.get(position);
        holder.getTitleText().setTypeface(AppUtils.typeface, Typeface.BOLD);
        holder.getDetailsText().setTypeface(AppUtils.typeface);
        holder.getTitleText().setText(item.getTitle());
        // Details are cleared first because only event rows refill them; without this, a course or
        // path row reusing an event row would show a stale date range.
        holder.getDetailsText().setText("");
        int placeholderId;
        // Because && binds tighter than ||, this reads as (type is Event) or (parent type is
        // Event), each compared ignoring case and guarded against null.
        if (item.getType() != null && item.getType().equalsIgnoreCase("Event") || item.getParentType() != null && item.getParentType().equalsIgnoreCase("Event")) {
            holder.getBadgeContainer().setVisibility(View.GONE);
            holder.getActionContainer().setVisibility(View.VISIBLE);
            // Only the exact subtype "iltEvents" counts as in-class; any other subtype gets the
            // virtual-event styling.
            if (item.getSubtype().equals("iltEvents")) {
                holder.getTypeLabel().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_in_class_event_label, 0, 0, 0);
                String typeName = item.isBundle() ? AppUtils.translate("In-class event Bundle") : AppUtils.translate("In-class event");
                holder.getTypeLabel().setText(typeName);
                holder.getTypeIcon().setBackground(AppUtils.tintedDrawable(context, R.drawable.circle_background, Color.parseColor(TYPE_COLORS[2])));
                holder.getTypeIcon().setImageDrawable(AppUtils.tintedDrawable(context, TYPE_ICONS[2], ContextCompat.getColor(context, R.color.type_icon_tint)));
            } else {
                holder.getTypeLabel().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_virtual_event_label, 0, 0, 0);
                String typeName = item.isBundle() ? AppUtils.translate("Virtual event Bundle") : AppUtils.translate("Virtual event");
                holder.getTypeLabel().setText(typeName);
                holder.getTypeIcon().setBackground(AppUtils.tintedDrawable(context, R.drawable.circle_background, Color.parseColor(TYPE_COLORS[3])));
                holder.getTypeIcon().setImageDrawable(AppUtils.tintedDrawable(context, TYPE_ICONS[3], ContextCompat.getColor(context, R.color.type_icon_tint)));
            }
            // An event whose code is exactly "#" gets the separator and loses its click listener,
            // so tapping it does nothing; isReadOnly plays no part here.
            if (item.getCode().equals("#")) {
                holder.getSeparator().setVisibility(View.VISIBLE);
                holder.getRootView().setOnClickListener(null);
            } else {
                holder.getSeparator().setVisibility(View.GONE);
            }
            holder.getTypeLabel().setTextColor(ContextCompat.getColor(context, R.color.event_label_text));
            placeholderId = R.drawable.course_placeholder;
            bindDetails(holder, item);
        } else if (item.getType() != null && item.getType().equalsIgnoreCase("Course") || item.getParentType() != null && item.getParentType().equalsIgnoreCase("Course")) {
            // The badge container is shown only for locked courses; the action container is used
            // only by event rows.
            holder.getBadgeContainer().setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
            holder.getActionContainer().setVisibility(View.GONE);
            placeholderId = R.drawable.course_placeholder;
            holder.getTypeLabel().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_course_label, 0, 0, 0);
            holder.getTypeLabel().setText(AppUtils.translate("Course"));
            // Example: isReadOnly false with code "#" shows the separator, while isReadOnly true
            // hides it whatever the code is.
            holder.getSeparator().setVisibility(!isReadOnly && item.getCode().equalsIgnoreCase("#") ? View.VISIBLE : View.GONE);
            holder.getTypeLabel().setTextColor(ContextCompat.getColor(context, R.color.neutral_text));
            holder.getTypeIcon().setBackground(AppUtils.tintedDrawable(context, R.drawable.circle_background, Color.parseColor(TYPE_COLORS[0])));
            holder.getTypeIcon().setImageDrawable(AppUtils.tintedDrawable(context, TYPE_ICONS[0], ContextCompat.getColor(context, R.color.type_icon_tint)));
        } else {
            holder.getBadgeContainer().setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
            holder.getActionContainer().setVisibility(View.GONE);
            placeholderId = R.drawable.learning_path_placeholder;
            holder.getTypeLabel().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_learning_path_label, 0, 0, 0);
            holder.getTypeLabel().setText(AppUtils.translate("Learning path"));
            holder.getSeparator().setVisibility(View.GONE);
            holder.getTypeLabel().setTextColor(ContextCompat.getColor(context, R.color.neutral_text));
            holder.getTypeIcon().setBackground(AppUtils.tintedDrawable(context, R.drawable.circle_background, Color.parseColor(TYPE_COLORS[1])));
            holder.getTypeIcon().setImageDrawable(AppUtils.tintedDrawable(context, TYPE_ICONS[1], ContextCompat.getColor(context, R.color.type_icon_tint)));
        }
        // Only a positive value gets the progress color; 0 or any negative value stays neutral.
        if (item.getProgress() > 0)
            holder.getPercentText().setTextColor(ContextCompat.getColor(context, R.color.progress_text));
        else
            holder.getPercentText().setTextColor(ContextCompat.getColor(context, R.color.neutral_text));

        holder.getProgressBar().setProgress(item.getProgress());
        // For example, progress 45 shows "45%".
        holder.getPercentText().setText(String.valueOf(item.getProgress()) + "%");
        // The placeholder chosen by the branch above shows until the image loads; events and
        // courses share the course placeholder.
        Picasso.get().load(item.getImageUrl()).placeholder(placeholderId).into(holder.getThumbnail());
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int position) {
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself and the parent
        // only supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list that binding and clicks read but calls no notify method, so callers must
     * refresh the adapter themselves; the argument must be an ArrayList.
     */
    public void setItems(List items) {
        this.items2 = (ArrayList) items;
    }

    /**
     * Changes the item in place and redraws every row through notifyDataSetChanged, not only the
     * given position; an out-of-range position throws from ArrayList.get.
     */
    public void updateProgress(int position, int percent) {
        CurriculumItem item = (CurriculumItem) items2.get(position);
        item.setProgress(percent);
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once when the row is inflated; badgeContainer is bound to
     * R.id.progress_container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private View infoRow;
        private RoundedImageView thumbnail;
        private View lockedIcon;
        private ImageView statusIcon;
        private TextView titleText;
        private TextView detailsText;
        private RelativeLayout badgeContainer;
        private ProgressBar progressBar;
        private TextView percentText;
        private CircleImageView typeIcon;
        private TextView typeLabel;
        private RelativeLayout actionContainer;
        private View separator;

        public ViewHolder(View parent) {
            super(parent);
            this.rootView = parent;
            this.thumbnail = (RoundedImageView) parent.findViewById(R.id.thumbnail);
            this.statusIcon = (ImageView) parent.findViewById(R.id.status_icon);
            this.detailsText = (TextView) parent.findViewById(R.id.details_text);
            this.titleText = (TextView) parent.findViewById(R.id.title_text);
            this.lockedIcon = parent.findViewById(R.id.locked_icon);
            this.infoRow = parent.findViewById(R.id.info_row);
            this.separator = parent.findViewById(R.id.separator);
            this.typeLabel = (TextView) parent.findViewById(R.id.type_label);
            this.actionContainer = (RelativeLayout) parent.findViewById(R.id.action_container);
            this.typeIcon = (CircleImageView) parent.findViewById(R.id.type_icon);
            this.badgeContainer = (RelativeLayout) parent.findViewById(R.id.progress_container);
            this.progressBar = (ProgressBar) parent.findViewById(R.id.progress_bar);
            this.percentText = (TextView) parent.findViewById(R.id.percent_text);
        }

        private RelativeLayout getActionContainer() {
            return actionContainer;
        }

        private View getSeparator() {
            return separator;
        }

        private TextView getTypeLabel() {
            return typeLabel;
        }

        private CircleImageView getTypeIcon() {
            return typeIcon;
        }

        public View getRootView() {
            return rootView;
        }

        public RoundedImageView getThumbnail() {
            return thumbnail;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getDetailsText() {
            return detailsText;
        }

        public RelativeLayout getBadgeContainer() {
            return badgeContainer;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getPercentText() {
            return percentText;
        }
    }
}
