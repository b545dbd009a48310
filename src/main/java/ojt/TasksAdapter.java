/*
 * Shows the job-training card's tasks and turns taps into Listener calls. The card feeds each
 * marking answer back through updateTask, which rewrites the matching row's sign-offs, or addTask,
 * which inserts a changed copy of that row. Rows are found by task id, and every lookup lands on
 * the first row with that id. The mode passed to bind decides which sign-off the check box shows
 * and which Listener method a tap reaches.
 */
package ojt;

import android.content.Context;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The job-training card's tasks: each row's name, the check of the user's side (trainee or
 * trainer), a Sign button where the task asks for a signature not yet given, and the signature.
 */
public class TasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the rows ask of the card. */
    public interface Listener {
        /**
         * Both check calls pass -1 as the score and the tapped task's own score as the last
         * argument.
         */
        void onTrainerCheck(Task task, boolean checked, int score, int traineeScore);

        void onTraineeCheck(Task task, boolean checked, int score, int trainerScore);

        void onSignRequested(Task item);

        void onImageClicked(Task item);

        void onActionBlocked(String type);
    }

    /**
     * bind copies the caller's tasks into this list, so later adds or removals on the caller's
     * list do not reach the adapter.
     */
    private final ArrayList<Task> tasks = new ArrayList<>();
    private boolean canSign;
    private boolean traineeMode;
    private Listener listener;

    public void bind(Context context, ArrayList<Task> tasks, boolean canSign, boolean showTasks, int jobId, long traineeId,
                     String jobTitle, boolean canSeeEvaluation, boolean traineeMode, int jtType, Listener listener) {
        this.tasks.clear();
        this.tasks.addAll(tasks);
        this.canSign = canSign;
        this.traineeMode = traineeMode;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /** The marked task as a new row, after its first one. */
    public void addTask(TaskResult result) {
        int position = indexOf(result.getTaskId());
        if (position >= 0) {
            // The new row is a copy, so the first one keeps its own sign-offs.
            Parcel parcel = Parcel.obtain();
            // Writing the task into a Parcel and reading it back runs a serialization round trip,
            // which yields a separate Task for apply to change.
            parcel.writeSerializable(tasks.get(position));
            parcel.setDataPosition(0);
            Task task = (Task) parcel.readSerializable();
            parcel.recycle();
            // Example: rows [5, 7] and an answer for task 5 give [5, 5', 7]. Another answer for 5
            // copies row 0 again and lands at position 1, ahead of 5'. The later rows shift, so
            // the whole list is refreshed.
            tasks.add(position + 1, task);
            apply(task, result);
            notifyDataSetChanged();
        }
    }

    /** The marked task's row takes the sign-offs of the answer. */
    public void updateTask(TaskResult result) {
        int position = indexOf(result.getTaskId());
        if (position >= 0) {
            apply(tasks.get(position), result);
            notifyItemChanged(position);
        }
    }

    /**
     * Only the learner and trainer sign-off flags and dates reach the row; the answer's status,
     * new-row flag, score and evaluation status do not.
     */
    private static void apply(Task task, TaskResult result) {
        task.getSignOff().setLearnerSignedOff(result.isLearnerSignedOff());
        task.getSignOff().setLearnerSignOffDate(result.getLearnerSignOffDate());
        task.getSignOff().setTrainerSignedOff(result.isTrainerSignedOff());
        task.getSignOff().setTrainerSignOffDate(result.getTrainerSignOffDate());
    }

    /**
     * Returns -1 when no row matches, which addTask and updateTask take as nothing to do.
     */
    private int indexOf(int taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == taskId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ojt_task, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Task task = tasks.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.task_name)).setText(task.getName());
        CheckBox check = row.findViewById(R.id.task_check);
        check.setText(AppUtils.translate(traineeMode ? "Completed" : "Signed off"));
        check.setChecked(traineeMode ? task.getSignOff().isLearnerSignedOff() : task.getSignOff().isTrainerSignedOff());
        // The listeners are set again on each bind because a recycled row must act on the task it
        // now shows.
        check.setOnClickListener(v -> onCheck(task, check));
        Task.Signature signature = task.getSignature();
        // The Sign button needs !signed and the image needs signed, so the two never show
        // together.
        boolean signed = signature != null && AppUtils.nullIfEmpty(signature.getImageUrl()) != null;
        Button sign = row.findViewById(R.id.sign_button);
        sign.setText(AppUtils.translate("Sign"));
        sign.setVisibility(canSign && signature != null && signature.isRequired() && !signed ? View.VISIBLE : View.GONE);
        sign.setOnClickListener(v -> listener.onSignRequested(task));
        ImageView image = row.findViewById(R.id.signature_image);
        image.setVisibility(signed ? View.VISIBLE : View.GONE);
        image.setOnClickListener(v -> listener.onImageClicked(task));
    }

    /**
     * A trainee may not change a task that the trainer checked off, nor check one whose answer or
     * home assignment is missing; the check box then goes back and the card tells why.
     */
    private void onCheck(Task task, CheckBox check) {
        // A trainer's tap is never blocked; it goes straight on with the box's new state.
        if (!traineeMode) {
            listener.onTrainerCheck(task, check.isChecked(), -1, task.getScore());
            return;
        }
        String blocked = null;
        // The first rule that matches wins. A trainer sign-off also blocks unchecking, while the
        // answer and assignment rules block only checking, so unchecking a task with an empty
        // answer still reaches onTraineeCheck.
        if (task.getSignOff().isTrainerSignedOff()) {
            blocked = "preventStudentActionTrainerChecked";
        } else if (check.isChecked() && task.getOpenQuestion().isEnabled() && AppUtils.nullIfEmpty(task.getOpenQuestion().getAnswer()) == null) {
            blocked = "preventStudentActionOpenQuestion";
        } else if (check.isChecked() && task.getHomeAssignment().isEnabled() && AppUtils.nullIfEmpty(task.getHomeAssignment().getUrl()) == null) {
            blocked = "preventStudentActionAssignment";
        }
        if (blocked != null) {
            // The box has already toggled when the click listener runs, so flipping it back
            // restores the state from before the tap.
            check.setChecked(!check.isChecked());
            listener.onActionBlocked(blocked);
        } else {
            listener.onTraineeCheck(task, check.isChecked(), -1, task.getScore());
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
