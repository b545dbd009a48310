/*
 * Shows a list of training tasks in an expandable list. Each task is a group row with its name and
 * status, and it has exactly one child row for its file. The child row shows the file name, an
 * upload progress bar while a percent is recorded for the task id, and View, Delete and Upload
 * buttons whose clicks go to the activity, which is also the listener. setTasks replaces the list
 * and clears all progress, and updateProgress records a percent and redraws.
 */
package core.pelviria.job_training;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.pelviria.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import miraro.pelviria.R;

import training.Member;
import training.Task;

/**
 * The tasks of a training: a row per task (name, completed or not), opening to its file: the
 * upload progress, and the buttons that view, delete or add the file, which go to the
 * TaskActionListener.
 */
public class TaskAdapter extends BaseExpandableListAdapter {

    /** What the file buttons of a task ask for. */
    public interface TaskActionListener {
        void onViewFile(Task task);

        void onDeleteFile(Task task);

        void onAddFile(Task task);
    }

    private final Activity activity;
    private final TaskActionListener listener;
    private ArrayList<Task> tasks;
    /** Upload progress per task id, while a file is uploading. */
    private final android.util.SparseIntArray progress = new android.util.SparseIntArray();

    /**
     * Passes everything except canSeeEvaluation on to the other constructor.
     */
    public TaskAdapter(Activity_Tasks activity, ArrayList tasks, Member member, boolean canSeeEvaluation, ExpandableListView listView, boolean evaluator) {
        this(activity, tasks, member, listView, evaluator);
    }

    public TaskAdapter(Activity_Tasks activity, ArrayList tasks, Member member, ExpandableListView listView, boolean evaluator) {
        this.activity = activity;
        // The same activity is used to inflate the rows and to receive the button clicks, which
        // works because Activity_Tasks implements TaskActionListener.
        this.listener = activity;
        this.tasks = tasks;
    }

    public void setTasks(ArrayList tasks) {
        this.tasks = tasks;
        // Old progress entries are removed so that the new list does not show bars from earlier
        // uploads.
        progress.clear();
        notifyDataSetChanged();
    }

    public void updateProgress(int taskId, int percent) {
        // put replaces any earlier percent for the task, and the whole list is redrawn to show it.
        progress.put(taskId, percent);
        notifyDataSetChanged();
    }

    /** The adapter opens no dialogs of its own, so an answer to one leaves it as it is. */
    public void onAlertClick(String tag, boolean canceled, Serializable data) {
    }

    @Override
    public int getGroupCount() {
        return tasks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every task has exactly one child, which is its file row.
        return 1;
    }

    @Override
    public Task getGroup(int groupPosition) {
        return tasks.get(groupPosition);
    }

    @Override
    public Task getChild(int groupPosition, int childPosition) {
        // The child is the same Task as its group, because the file belongs to the task.
        return tasks.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Both rows of a task use the task's id, and hasStableIds promises that this id stays tied
        // to the same task.
        return tasks.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return tasks.get(groupPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its texts are set again.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_training_task, parent, false);
        Task task = getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.task_name)).setText(task.getName());
        ((TextView) view.findViewById(R.id.task_status)).setText(AppUtils.translate(task.isCompleted() ? "Completed" : "Pending"));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_training_task_file, parent, false);
        Task task = getChild(groupPosition, childPosition);
        // A task counts as having a file only when its URL is neither null nor empty.
        boolean hasFile = AppUtils.nullIfEmpty(task.getUrl()) != null;
        // -1 means no upload is in progress. For example, after updateProgress(7, 40), task 7
        // reads 40 and its bar is shown at 40.
        int percent = progress.get(task.getId(), -1);
        ((TextView) view.findViewById(R.id.file_name)).setText(hasFile ? files.PathUtils.getFileName(task.getPath()) : AppUtils.translate("No file uploaded"));
        ProgressBar bar = view.findViewById(R.id.upload_progress);
        bar.setVisibility(percent >= 0 ? View.VISIBLE : View.GONE);
        // max keeps the bar's value at 0 or more even when the percent is -1 and the bar is
        // hidden.
        bar.setProgress(Math.max(percent, 0));
        Button open = view.findViewById(R.id.view_button);
        Button delete = view.findViewById(R.id.delete_button);
        Button add = view.findViewById(R.id.add_button);
        open.setText(AppUtils.translate("View"));
        delete.setText(AppUtils.translate("Delete"));
        add.setText(AppUtils.translate("Upload"));
        open.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        delete.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        // Upload is shown only when there is no file and no upload under way, while View and
        // Delete are shown only when a file exists.
        add.setVisibility(hasFile || percent >= 0 ? View.GONE : View.VISIBLE);
        // The click listeners are set on every bind, so a recycled row acts on the task it shows
        // now.
        open.setOnClickListener(v -> listener.onViewFile(task));
        delete.setOnClickListener(v -> listener.onDeleteFile(task));
        add.setOnClickListener(v -> listener.onAddFile(task));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected; only their buttons respond.
        return false;
    }
}
