/*
 * Feeds a RecyclerView with goal cards, plus an optional load-more footer after them. Each card
 * shows a title, description, optional note, author, a type label, a photo, meta text and a task
 * count. It also shows either a tinted progress bar or an archived or completed label. Callers set
 * goals through setGoals, the footer flag through setFooterVisible and the click callback through
 * setListener. getItemCount and getItemViewType add one footer row when the flag is set,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only goal rows.
 */
package core.pelviria.goalListing;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.CircleImageView;
import core.pelviria.utils.DateUtils;

import ee.Goal;

import java.util.ArrayList;

import miraro.pelviria.R;

public class GoalListAdapter extends RecyclerView.Adapter {

    /**
     * Footer row type; goal rows use 0, and onCreateViewHolder treats any other type as the
     * footer.
     */
    private final int VIEW_TYPE_FOOTER = 1;
    /**
     * Raw list cast to Goal at bind time; setGoals swaps in the caller's own list object rather
     * than a copy.
     */
    private ArrayList goals = new ArrayList<>();
    private OnGoalClickListener listener;
    private boolean footerVisible;

    public GoalListAdapter() {
    }
    public interface OnGoalClickListener {
        void onGoalClick(Goal goal);
    }

    @Override
    public int getItemCount() {
        // With the footer on, five goals give six rows, and the footer sits at position 5.
        return goals.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, so earlier positions index goals directly.
        if (footerVisible && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        } else {
            return 0;
        }
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Stores the list by reference and asks every row to redraw.
     */
    public void setGoals(ArrayList goals) {
        this.goals = goals;
        notifyDataSetChanged();
    }

    public void setListener(OnGoalClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; getItemCount and getItemViewType read it on their next call.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer holders skip binding entirely.
        if (holder instanceof GoalViewHolder) {

            Goal goal = (Goal) goals.get(position);
            final Context context = holder.itemView.getContext();

            ((GoalViewHolder) holder).getTitle().setText(goal.getTitle());

            ((GoalViewHolder) holder).getDescription().setText(DateUtils.formatText(goal.getDescription()));
            // A note that is empty, or the text "null" in any letter case, hides the note view;
            // any other value is shown after passing through DateUtils.formatText.
            if("".equalsIgnoreCase(goal.getNote()) || "null".equalsIgnoreCase(goal.getNote())) {
                ((GoalViewHolder) holder).getNote().setVisibility(View.GONE);
            } else {
                ((GoalViewHolder) holder).getNote().setVisibility(View.VISIBLE);
                ((GoalViewHolder) holder).getNote().setText(DateUtils.formatText(goal.getNote()));
            }

            ((GoalViewHolder) holder).getAuthor().setText(String.format(AppUtils.translate("by %s"), goal.getAuthor().getName()));

            ((GoalViewHolder) holder).getTypeLabel().setText(goal.getType());

            int placeHolder;
            // The type, compared ignoring case, picks the label colour, background and photo
            // placeholder. Supervisor goals also get the translated "by Supervisor" in place of
            // the raw type text, and any unmatched type falls to the third style.
            if(goal.getType().equalsIgnoreCase("Organizational")) {
                ((GoalViewHolder) holder).getTypeLabel().setTextColor(ContextCompat.getColor(context, R.color.goalTypeOrganizational));
                ((GoalViewHolder) holder).getTypeLabel().setBackground(ContextCompat.getDrawable(context, R.drawable.bgGoalTypeOrganizational));
                placeHolder = R.drawable.placeholderOrganizational;
            } else if(goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                ((GoalViewHolder) holder).getTypeLabel().setTextColor(ContextCompat.getColor(context, R.color.goalTypeSupervisor));
                ((GoalViewHolder) holder).getTypeLabel().setBackground(ContextCompat.getDrawable(context, R.drawable.bgGoalTypeSupervisor));
                ((GoalViewHolder) holder).getTypeLabel().setText(AppUtils.translate("by Supervisor"));
                placeHolder = R.drawable.placeholderSupervisor;
            } else {
                ((GoalViewHolder) holder).getTypeLabel().setTextColor(ContextCompat.getColor(context, R.color.goalTypeOther));
                ((GoalViewHolder) holder).getTypeLabel().setBackground(ContextCompat.getDrawable(context, R.drawable.bgGoalTypeOther));
                placeHolder = R.drawable.placeholderOther;
            }

            // The type's placeholder stays in the photo view while Picasso loads the image.
            Picasso.get().load(goal.getImageUrl()).placeholder(placeHolder).into(((GoalViewHolder) holder).getPhoto());

            // The start icon is cleared when absent because a recycled row may still carry the
            // icon from the goal bound before it.
            if (goal.hasMetaIcon()) {
                ((GoalViewHolder) holder).getMeta()
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.metaIcon), null, null, null);
            } else {
                ((GoalViewHolder) holder).getMeta().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            ((GoalViewHolder) holder).getMeta().setText(goal.getMeta());

            // Multiplied as a long by ten and capped at 1000: 45 gives 450, and 120 gives 1000.
            long progress = Math.min(goal.getProgress() * 10L, 1000L);
            Drawable progressDrawable;
            // Integer division makes the limits 333 and 666: 30 gives 300 and the low drawable, 50
            // gives 500 and the medium one, 70 gives 700 and the high one.
            if(progress <= (1000/3)) {
                progressDrawable = ContextCompat.getDrawable(context, R.drawable.progressLow);
            } else if(progress < (1000/3)*2) {
                progressDrawable = ContextCompat.getDrawable(context, R.drawable.progressMedium);
            } else {
                progressDrawable = ContextCompat.getDrawable(context, R.drawable.progressHigh);
            }
            ((GoalViewHolder) holder).getProgressBar().setProgressDrawable(progressDrawable);
            ((GoalViewHolder) holder).getProgressBar().setProgress((int) progress);

            // Archived takes precedence and hides the bar whatever the progress. Completed needs
            // progress of exactly 100 with completion not hidden, so 99 or a hidden completion
            // keeps the bar showing.
            if (goal.isArchived()) {
                ((GoalViewHolder) holder).getStatusLabel().setText(AppUtils.translate("Archived"));
                ((GoalViewHolder) holder).getStatusLabel().setTextColor(ContextCompat.getColor(context, R.color.archivedText));
                ((GoalViewHolder) holder).getProgressBar().setVisibility(View.GONE);
                ((GoalViewHolder) holder).getStatusLabel().setVisibility(View.VISIBLE);
            } else if(goal.getProgress() == 100 && !goal.isCompletionHidden()) {
                ((GoalViewHolder) holder).getStatusLabel().setText(AppUtils.translate("Completed"));
                ((GoalViewHolder) holder).getStatusLabel().setTextColor(ContextCompat.getColor(context, R.color.completedText));
                ((GoalViewHolder) holder).getProgressBar().setVisibility(View.GONE);
                ((GoalViewHolder) holder).getStatusLabel().setVisibility(View.VISIBLE);
            } else {
                ((GoalViewHolder) holder).getProgressBar().setVisibility(View.VISIBLE);
                ((GoalViewHolder) holder).getStatusLabel().setVisibility(View.GONE);
            }

            ((GoalViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the listener with the goal captured at bind time; the listener field
                    // is read when the click happens.
                    listener.onGoalClick(goal);
                }
            });

            // Zero or fewer tasks hides the count; exactly one uses the singular string, and
            // larger counts fill %d in the translated plural, so 4 puts 4 into the "%d tasks"
            // text.
            if(goal.getTaskCount() > 0) {
                ((GoalViewHolder) holder).getTaskCount().setVisibility(View.VISIBLE);
                if(goal.getTaskCount() == 1) {
                    ((GoalViewHolder) holder).getTaskCount().setText(AppUtils.translate("1 task"));
                } else {
                    ((GoalViewHolder) holder).getTaskCount().setText(String.format(AppUtils.translate("%d tasks"), goal.getTaskCount()));
                }
            } else {
                ((GoalViewHolder) holder).getTaskCount().setVisibility(View.GONE);
            }

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Type 0 gets the goal layout and GoalViewHolder, and any other type gets the footer; this
        // choice and the holder choice below must stay paired.
        if (viewType == 0) {
            layoutId = R.layout.goalItem;
        } else {
            // Inflate the footer layout
            layoutId = R.layout.loadMoreFooter;
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (viewType == 0) {
            return new GoalViewHolder(itemView);
        } else {
            return new FooterViewHolder(itemView);
        }
    }

    /**
     * Finds the row's views once and applies the shared AppUtils typeface to the title, author,
     * meta, note, type and description views, with the title bold, so binding only sets content.
     */
    public class GoalViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView description;
        private TextView author;
        private CircleImageView photo;
        private TextView meta;
        private TextView note;
        private TextView typeLabel;
        private TextView taskCount;
        private ProgressBar progressBar;
        private TextView statusText;
        private View container;

        public GoalViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.goalPhoto);
            title = view.findViewById(R.id.goalTitle);
            title.setTypeface(AppUtils.typeface, Typeface.BOLD);
            author = view.findViewById(R.id.goalAuthor);
            author.setTypeface(AppUtils.typeface);
            meta = view.findViewById(R.id.goalMeta);
            meta.setTypeface(AppUtils.typeface);
            note = view.findViewById(R.id.goalNote);
            note.setTypeface(AppUtils.typeface);
            typeLabel = view.findViewById(R.id.goalType);
            typeLabel.setTypeface(AppUtils.typeface);
            statusText = view.findViewById(R.id.goalStatus);
            progressBar = view.findViewById(R.id.goalProgress);
            description = view.findViewById(R.id.description);
            description.setTypeface(AppUtils.typeface);
            container = view.findViewById(R.id.container);
            taskCount = view.findViewById(R.id.taskCount);
        }

        public TextView getAuthor() {
            return author;
        }

        public CircleImageView getPhoto() {
            return photo;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getNote() {
            return note;
        }

        public TextView getMeta() {
            return meta;
        }

        public TextView getDescription() {
            return description;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getStatusLabel() {
            return statusText;
        }

        public TextView getTypeLabel() {
            return typeLabel;
        }

        public TextView getTaskCount() {
            return this.taskCount;
        }
    }
    /**
     * Holder for the load-more footer; it keeps no view references, since binding skips it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
