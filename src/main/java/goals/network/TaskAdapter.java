/*
 * Lists a goal's tasks in a RecyclerView and adds a footer row while loading is set. Taps on a
 * row's status, edit and delete views go to the listener. Every bind sets the listeners again, so
 * each one holds the task of the current binding.
 */
package goals.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The goal's tasks: name, due date, assignee and status (a tap changes it), with edit and delete;
 * a loading row follows while the next page loads.
 */
public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface TaskAdapterListener {
        void onTaskDeleted(Task task, int position);

        void onTaskEdit(Task task);

        void onTaskStatusChanged(Task task);
    }

    private final TaskAdapterListener listener;
    /**
     * Holds Task items. setTasks swaps in the caller's list object itself and then redraws every
     * row.
     */
    private ArrayList tasks = new ArrayList();
    private boolean loading;

    public TaskAdapter(TaskAdapterListener listener) {
        this.listener = listener;
    }

    public void setTasks(ArrayList tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Changes the item count without notifying the RecyclerView. The caller must notify it so the
     * footer appears or goes away.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // Adds one item for the footer while loading; for example, 5 tasks give 6 items, with the
        // footer at position 5.
        return tasks.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a task row and type 1 is the footer; onCreateViewHolder chooses the layout by
        // the same numbers.
        return position < tasks.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? R.layout.goal_task_item : R.layout.list_footer, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (getItemViewType(position) != 0) {
            return;
        }
        Task task = (Task) tasks.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.taskName)).setText(task.getName());
        ((TextView) row.findViewById(R.id.taskDueDate)).setText(task.getDueDate());
        ((TextView) row.findViewById(R.id.taskAssignedTo)).setText(task.getAssignedTo());
        ((TextView) row.findViewById(R.id.taskStatus)).setText(AppUtils.translate(task.getStatus()));
        ((TextView) row.findViewById(R.id.editTask)).setText(AppUtils.translate("Edit"));
        ((TextView) row.findViewById(R.id.deleteTask)).setText(AppUtils.translate("Delete"));
        row.findViewById(R.id.taskStatus).setOnClickListener(v -> listener.onTaskStatusChanged(task));
        row.findViewById(R.id.editTask).setOnClickListener(v -> listener.onTaskEdit(task));
        // The position is read at tap time, so it stays correct after rows above it move. It is
        // RecyclerView.NO_POSITION if the row is no longer in the adapter.
        row.findViewById(R.id.deleteTask).setOnClickListener(v -> listener.onTaskDeleted(task, holder.getAdapterPosition()));
    }
}
