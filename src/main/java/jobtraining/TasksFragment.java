/*
 * Lists one member's tasks in a job training, one row per task name, under a header with the
 * member's name. newInstance packs the ids, name, past completion count and training type into the
 * fragment's arguments, and onCreateView reads them back. onCreateView then attaches an adapter
 * over the shared tasks list while that list is still empty, and starts the user tasks request.
 * When the request succeeds, its callback refills the list and notifies the adapter, and every
 * outcome hides the progress bar.
 */
package jobtraining;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.job_training_new.Activity_JobTrainingPastCompletions;
import core.pelviria.job_training_new.JobTrainingApi;
import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

import ojt.Task;
import ojt.UserTasksResult;

/**
 * One member's tasks in a job training (getJobTrainingUserTasks) under the member's name, with a
 * button to the member's past completions when there are any.
 */
public class TasksFragment extends Fragment {

    /**
     * Shared by the adapter and the request callback, and final so that both keep seeing the same
     * list while it is cleared and refilled.
     */
    private final ArrayList<Task> tasks = new ArrayList<>();

    public static TasksFragment newInstance(int acadId, long memberId, int jtId, String memberName, String memberPhoto, int pastCompletionCount,
                                            String title, boolean twoPane, int jtType) {
        TasksFragment fragment = new TasksFragment();
        Bundle args = new Bundle();
        args.putInt("acadId", acadId);
        args.putLong("memberId", memberId);
        args.putInt("jtId", jtId);
        args.putString("memberName", memberName);
        args.putInt("pastCompletionCount", pastCompletionCount);
        args.putInt("jtType", jtType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_job_training_list, container, false);
        TextView header = view.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);
        header.setText(args.getString("memberName"));
        Button pastCompletions = view.findViewById(R.id.past_completions_button);
        // The button keeps the layout's visibility unless the count is above zero. With a count of
        // 3 it reads the translated "Past Completions" followed by " (3)", and a tap opens the
        // past completions screen with the training id, member id and training type.
        if (args.getInt("pastCompletionCount") > 0) {
            pastCompletions.setVisibility(View.VISIBLE);
            pastCompletions.setText(AppUtils.translate("Past Completions") + " (" + args.getInt("pastCompletionCount") + ")");
            pastCompletions.setOnClickListener(v -> startActivity(new Intent(getActivity(), Activity_JobTrainingPastCompletions.class)
                    .putExtra("jtId", args.getInt("jtId")).putExtra("memberId", args.getLong("memberId")).putExtra("jtType", args.getInt("jtType"))));
        }
        RecyclerView list = view.findViewById(R.id.list);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so the empty braces make an anonymous
                // subclass, and the title view is looked up again on each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_training_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.row_title)).setText(tasks.get(position).getName());
            }

            @Override
            public int getItemCount() {
                return tasks.size();
            }
        });
        new JobTrainingApi.GetJobTrainingUserTasksTask(args.getInt("acadId"), args.getLong("memberId"), args.getInt("jtId"), args.getInt("jtType"),
                new JobTrainingApi.TaskCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result) {
                progressBar.setVisibility(View.GONE);
                // Clearing first keeps a repeated success from doubling the rows.
                tasks.clear();
                tasks.addAll(((UserTasksResult) result).getTasks());
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(AsyncTask task, Object result) {
                // On failure the list stays as it was and a generic error is shown over the
                // activity.
                progressBar.setVisibility(View.GONE);
                AppUtils.showGenericError(getActivity());
            }

            @Override
            public void onCancel(AsyncTask task) {
                // Cancelling only hides the progress bar and leaves the list as it was.
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
        return view;
    }
}
