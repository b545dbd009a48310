/*
 * Feeds a RecyclerView with assigned-goal rows, plus an optional load-more footer after them. Each
 * row shows a title, an image loaded with Picasso, and either a tinted progress bar with a percent
 * label or an empty message. Callers set the rows through setItems, the footer flag through
 * setFooterVisible and the click callback through setListener. getItemCount, getItemViewType and
 * onCreateViewHolder use that flag to add one footer row at the end, and onBindViewHolder fills
 * only goal rows.
 */
package core.pelviria.goalListing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.RoundedImageView;

import ee.AssignedGoal;

import java.util.ArrayList;

import miraro.pelviria.R;

public class AssignedGoalAdapter extends RecyclerView.Adapter {
    private boolean footerVisible;
    /**
     * View type of the footer row; goal rows use 0, and onCreateViewHolder treats any type other
     * than 0 as the footer.
     */
    private final int VIEW_TYPE_FOOTER = 1;
    /**
     * Raw list cast to AssignedGoal at bind time; setItems swaps in the caller's own list object
     * rather than a copy.
     */
    private ArrayList items = new ArrayList<>();
    private OnAssignedGoalClickListener listener;

    public interface OnAssignedGoalClickListener {
        void onAssignedGoalClick(AssignedGoal assignedGoal);
    }

    public AssignedGoalAdapter() {

    }

    @Override
    public int getItemCount() {
        // With the footer on, three goals give four rows and the footer takes position 3.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, so every earlier position indexes items
        // directly.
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
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnAssignedGoalClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; getItemCount and getItemViewType read it on their next call.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible; // Update the footer visibility flag
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders skip binding and show their layout as inflated.
        if (holder instanceof AssignedGoalViewHolder) {
            final AssignedGoal assignedGoal = (AssignedGoal) items.get(position);
            Context context = holder.itemView.getContext();

            ((AssignedGoalViewHolder) holder).getEmptyMessage().setText(AppUtils.translate("No assigned Goals"));
            // Null or negative progress shows the empty message; INVISIBLE rather than GONE keeps
            // the progress area's space in the layout.
            if(assignedGoal.getProgress() == null || assignedGoal.getProgress() < 0) {
                ((AssignedGoalViewHolder) holder).getEmptyMessage().setVisibility(View.VISIBLE);
                ((AssignedGoalViewHolder) holder).getProgressContainer().setVisibility(View.INVISIBLE);
            } else {
                ((AssignedGoalViewHolder) holder).getEmptyMessage().setVisibility(View.GONE);
                ((AssignedGoalViewHolder) holder).getProgressContainer().setVisibility(View.VISIBLE);

                // Scaled by ten and capped at 1000: 40 gives 400 and 150 gives 1000, while the
                // percent label still shows the raw value, such as 150%.
                long progress = Math.min(assignedGoal.getProgress()*10, 1000);
                Drawable progressDrawable;
                // Integer division makes the limits 333 and 666: 33 gives 330 and the low
                // drawable, 66 gives 660 and the medium one, 67 gives 670 and the high one.
                if(progress <= (1000/3)) {
                    progressDrawable = ContextCompat.getDrawable(context, R.drawable.assignedProgressLow);
                } else if(progress < (1000/3)*2) {
                    progressDrawable = ContextCompat.getDrawable(context, R.drawable.assignedProgressMedium);
                } else {
                    progressDrawable = ContextCompat.getDrawable(context, R.drawable.assignedProgressHigh);
                }
                ((AssignedGoalViewHolder) holder).getProgressBar().setProgressDrawable(progressDrawable);
                ((AssignedGoalViewHolder) holder).getProgressBar().setProgress((int)progress);
                ((AssignedGoalViewHolder) holder).getPercentText().setText(assignedGoal.getProgress()+"%");
            }

            ((AssignedGoalViewHolder) holder).getTitle().setText(assignedGoal.getTitle());
            // If the image load fails, Picasso shows the default goal image instead.
            Picasso.get().load(assignedGoal.getImageUrl()).error(R.drawable.defaultGoalImage).into(((AssignedGoalViewHolder) holder).getImage());

            ((AssignedGoalViewHolder) holder).getRowContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one set after binding still
                    // gets clicks; it receives the goal captured at bind time.
                    if(listener != null) {
                        listener.onAssignedGoalClick(assignedGoal);
                    }
                }
            });

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Type 0 gets the goal layout and holder and any other type gets the footer; this choice
        // and the holder choice below must stay paired.
        if (viewType == 0) {
            layoutId = R.layout.assignedGoalItem;
        } else {
            // Inflate the footer layout
            layoutId = R.layout.loadMoreFooter;
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (viewType == 0) {
            return new AssignedGoalViewHolder(itemView);
        } else {
            return new FooterViewHolder(itemView);
        }
    }

    public class AssignedGoalViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private TextView title, emptyMessage, percentText;
        private RelativeLayout progressContainer, rowContainer;
        private ProgressBar progressBar;

        public AssignedGoalViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.assignedGoalImage);
            title = view.findViewById(R.id.assignedGoalTitle);
            emptyMessage = view.findViewById(R.id.emptyMessage);
            progressContainer = view.findViewById(R.id.progressContainer);
            progressBar = view.findViewById(R.id.goalProgress);
            percentText = view.findViewById(R.id.progressPercent);
            rowContainer = view.findViewById(R.id.rowContainer);
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public RelativeLayout getProgressContainer() {
            return progressContainer;
        }

        public RelativeLayout getRowContainer() {
            return rowContainer;
        }

        public TextView getPercentText() {
            return percentText;
        }

        public TextView getEmptyMessage() {
            return emptyMessage;
        }

        public TextView getTitle() {
            return title;
        }

        public RoundedImageView getImage() {
            return image;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
