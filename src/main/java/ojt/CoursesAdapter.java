/*
 * Shows a list of Task rows, each with its name and one check box. The box reflects the trainer's
 * or the learner's sign-off, depending on the mode given to bind. A click reports the new state to
 * the Listener, which acts on it. When an answer arrives, updateCourse copies its sign-off flags
 * into the matching task and redraws only that row.
 */
package ojt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

/**
 * The job-training card's courses: each row's name and the check of the user's side (trainer or
 * trainee).
 */
public class CoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the rows ask of the card. */
    public interface Listener {
        void onTrainerCheck(Task task, boolean checked, int score, int traineeScore);

        void onTraineeCheck(Task task, boolean checked, int score, int trainerScore);
    }

    /**
     * Holds its own list, filled by bind, so later changes to the caller's list do not show until
     * bind is called again.
     */
    private final ArrayList<Task> courses = new ArrayList<>();
    private boolean trainerMode;
    private Listener listener;

    public void bind(Context context, ArrayList<Task> courses, boolean signOff, boolean trainerMode, int jobId, long traineeId,
                     String jobTitle, boolean canSeeEvaluation, int jtType, Listener listener) {
        this.courses.clear();
        this.courses.addAll(courses);
        this.trainerMode = trainerMode;
        this.listener = listener;
        notifyDataSetChanged();
    }

    /** The marked course's row takes the sign-offs of the answer. */
    public void updateCourse(TaskResult result) {
        // Every row whose id matches is updated, not only the first; a result for an id not in the
        // list changes nothing. getSignOff is never null here, because Task.SignOff.fromJson
        // builds an object even when none was sent.
        for (int i = 0; i < courses.size(); i++) {
            Task.SignOff signOff = courses.get(i).getSignOff();
            if (courses.get(i).getId() == result.getTaskId()) {
                signOff.setLearnerSignedOff(result.isLearnerSignedOff());
                signOff.setTrainerSignedOff(result.isTrainerSignedOff());
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because ViewHolder is abstract; views are looked up by id
        // on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ojt_task, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Task course = courses.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.task_name)).setText(course.getName());
        // Hidden on every bind because the shared row layout contains these views, and a recycled
        // row must not show them.
        row.findViewById(R.id.sign_button).setVisibility(View.GONE);
        row.findViewById(R.id.signature_image).setVisibility(View.GONE);
        CheckBox check = row.findViewById(R.id.task_check);
        check.setText(AppUtils.translate(trainerMode ? "Signed off" : "Completed"));
        check.setChecked(trainerMode ? course.getSignOff().isTrainerSignedOff() : course.getSignOff().isLearnerSignedOff());
        check.setOnClickListener(v -> {
            if (trainerMode) {
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                // The score argument passed here is always -1.
                listener.onTrainerCheck(course, check.isChecked(), -1, course.getScore());
            } else {
                listener.onTraineeCheck(course, check.isChecked(), -1, course.getScore());
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
