/*
 * Binds job training items to a RecyclerView. setData supplies the items, the selection listener
 * and the mode. onBindViewHolder fills each row with a Picasso-loaded thumbnail, the title, the
 * user count and an optional course line, and highlights items whose selected flag is set. A tap
 * in selection mode marks that item as the only selected one and reports it to the listener.
 * Outside selection mode, a tap opens the members listing screen for that training. A footer view
 * type takes the last position when showFooter is set.
 */
package core.pelviria.dashboard.employees.job_training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.pelviria.utils.AppUtils;

import jobtraining.JobTrainingItem;

import java.util.List;

import miraro.pelviria.R;

public class JobTrainingAdapter extends RecyclerView.Adapter {

    /**
     * A raw list that is cast to JobTrainingItem on read. The adapter changes each item's selected
     * flag, so selection state lives in the caller's item objects.
     */
    private List items;
    private Context context;
    private JobTrainingListFragment.OnJobTrainingSelectedListener listener;
    private boolean selectionMode;
    private int selectedFilter;

    private boolean showFooter;
    /**
     * Leaves items null, so setData must run before the RecyclerView asks for getItemCount.
     */
    JobTrainingAdapter() {
    }

    /**
     * Maps filter 3 to 4 and every other value to 0; for example, 3 gives 4 and 1 gives 0. The tap
     * handler puts that mapped value in the launch extras. notifyDataSetChanged then rebinds every
     * row.
     */
    public void setData(Context context, List items, JobTrainingListFragment.OnJobTrainingSelectedListener listener, boolean selectionMode, int filter) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.selectedFilter = filter == 3 ? 4 : 0;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a training row; any other type inflates the footer layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.job_training_list_item : R.layout.list_footer, parent, false);
        return viewType == 0 ? new JobTrainingViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and are left unbound.
        if (holder instanceof JobTrainingViewHolder) {
            final JobTrainingViewHolder viewHolder = (JobTrainingViewHolder) holder;
            JobTrainingItem course = (JobTrainingItem) items.get(position);
            // Photo paths without "http" are treated as relative and prefixed with
            // AppUtils.baseUrl.
            String imageUrl = course.getPhoto().contains("http") ? course.getPhoto() : AppUtils.baseUrl + course.getPhoto();
            // The placeholder shows while loading and stays if the load fails.
            Picasso.get().load(imageUrl).placeholder(R.drawable.job_training_placeholder).error(R.drawable.job_training_placeholder).into(viewHolder.getThumbnail());
            viewHolder.getTitle().setText(course.getName());
            // A count of 12 becomes "12" followed by the translation of " users".
            String users = String.format("%s",course.getUsersCount()) + AppUtils.translate(" users");
            viewHolder.getUsersCount().setText(users);
            String courseName = course.getCourseName();
            // Both branches set the visibility because holders are reused and would otherwise keep
            // the previous row's course line.
            if (AppUtils.emptyToNull(courseName) != null) {
                viewHolder.getCourseLabel().setText(AppUtils.translate("For the course:"));
                viewHolder.getCourseName().setText(course.getCourseName());
                viewHolder.getCourseLayout().setVisibility(View.VISIBLE);
            } else viewHolder.getCourseLayout().setVisibility(View.GONE);
            // Both colours are set explicitly for the same reason: a recycled row must not keep an
            // earlier highlight.
            if (course.isSelected())
                viewHolder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.selected_item_background));
            else
                viewHolder.getContainer().setBackgroundColor(ContextCompat.getColor(context,R.color.item_background));
            // The tag carries the item, and the click handler reads it back outside selection
            // mode.
            viewHolder.itemView.setTag(course);
            viewHolder.itemView.setOnClickListener(v -> onItemClick(position, course, v));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount adds no extra slot, so when the footer is on it takes the position of the
        // last entry in items.
        return (showFooter && position == getItemCount() - 1) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * Does not notify the adapter. The change appears when rows are next rebound, for example
     * after setData or selectItem.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * In selection mode the highlight is updated before the listener learns of the choice.
     * Otherwise the tapped item's fields are sent as extras to
     * Activity_JobTrainingDashboardMembersListing.
     */
    private void onItemClick(int position, JobTrainingItem course, View v) {
        if (selectionMode) {
            selectItem(position);
            listener.onJobTrainingSelected(course);
        } else {
            JobTrainingItem item = (JobTrainingItem) v.getTag();
            Intent intent = new Intent(context, Activity_JobTrainingDashboardMembersListing.class);
            Bundle extras = new Bundle();
            extras.putInt("jobTrainingId", item.getId());
            extras.putString("jobTrainingName", item.getName());
            extras.putInt("jobTrainingTasks", item.getTasks());
            extras.putLong("courseId", item.getCourseId());
            extras.putInt("jtType", item.getType());
            extras.putString("jobTrainingPhoto", item.getPhoto());
            // This is the mapped value from setData (4 or 0), not the raw filter.
            extras.putInt("selectedFilter", selectedFilter);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }

    /**
     * Clears every flag before setting one, so at most one item is selected at a time. The full
     * refresh repaints all backgrounds. Calling it directly highlights a row without notifying the
     * listener.
     */
    public void selectItem(int position) {
        clearSelections();
        markSelected(position);
        notifyDataSetChanged();
    }

    private void markSelected(int position) {
        JobTrainingItem selectedItem = (JobTrainingItem) items.get(position);
        selectedItem.setSelected(true);
    }

    private void clearSelections() {
        // Unchecked cast of the raw list; every element must be a JobTrainingItem, or a
        // ClassCastException is thrown.
        for (JobTrainingItem item : (List<JobTrainingItem>) items) {
            item.setSelected(false);
        }
    }

    public class JobTrainingViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private ImageView thumbnail;
        private TextView title;
        private TextView usersCount;
        private LinearLayout courseLayout;
        private TextView courseLabel;
        private TextView courseName;

        public JobTrainingViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            usersCount = itemView.findViewById(R.id.users_count);
            courseLayout = itemView.findViewById(R.id.course_layout);
            courseLabel = itemView.findViewById(R.id.course_label);
            courseName = itemView.findViewById(R.id.course_name);
        }

        LinearLayout getCourseLayout() {
            return courseLayout;
        }

        TextView getCourseLabel() {
            return courseLabel;
        }

        TextView getCourseName() {
            return courseName;
        }

        ImageView getThumbnail() {
            return thumbnail;
        }

        TextView getTitle() {
            return title;
        }

        RelativeLayout getContainer() {
            return container;
        }

        TextView getUsersCount() {
            return usersCount;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
