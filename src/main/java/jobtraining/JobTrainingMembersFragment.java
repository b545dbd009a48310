/*
 * Shows one job training's name as a header above a list of its members' names, loaded each time
 * the view is created. newInstance stores the academy id, job training id, name and type in the
 * arguments. onCreateView reads them back to set the header and build the users request. Results
 * fill the members list that backs an inline adapter, and success, failure and cancel all hide the
 * progress bar.
 */
package jobtraining;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.job_training_new.JobTrainingApi;
import core.pelviria.job_training_new.JobTrainingFilter;
import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import miraro.pelviria.R;

import ojt.JobTrainingUsersResult;

/**
 * One job training of the OJT dashboard: its name above its members (getJobTrainingUsers, first
 * page).
 */
public class JobTrainingMembersFragment extends Fragment {

    /**
     * Backs the inline adapter and is replaced as a whole on each successful load.
     */
    private final ArrayList<MemberItem> members = new ArrayList<>();

    /**
     * Only acadId, jtId, jtName and jtType are written to the arguments; the other parameters do
     * not reach the fragment.
     */
    public static JobTrainingMembersFragment newInstance(String type, int acadId, int jtId, int jtTasks, String jtName, String jtPhoto,
                                                         long courseId, boolean fromHomePage, int jtType, int filter, boolean twoPane) {
        JobTrainingMembersFragment fragment = new JobTrainingMembersFragment();
        Bundle args = new Bundle();
        args.putInt("acadId", acadId);
        args.putInt("jtId", jtId);
        args.putString("jtName", jtName);
        args.putInt("jtType", jtType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_training_list, container, false);
        TextView header = view.findViewById(R.id.header);
        // The fragment must be created through newInstance. Without arguments, getArguments
        // returns null and this line throws.
        header.setText(getArguments().getString("jtName"));
        header.setVisibility(View.VISIBLE);
        RecyclerView list = view.findViewById(R.id.list);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_training_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.row_title)).setText(members.get(position).getName());
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        });
        Bundle args = getArguments();
        // Starts the request with an empty JobTrainingFilter, blank strings, 0 and false for the
        // remaining arguments, and the type taken from the arguments.
        new JobTrainingApi.GetJobTrainingUsersTask(new JobTrainingFilter(), args.getInt("acadId"), args.getInt("jtId"), "", "", "", "", 0, "", false,
                args.getInt("jtType"), new JobTrainingApi.TaskCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result) {
                progressBar.setVisibility(View.GONE);
                // Clearing first makes a repeated result replace the rows instead of appending to
                // them.
                members.clear();
                members.addAll(((JobTrainingUsersResult) result).getUsers());
                // Redraws the whole list, since the rows may change in both content and count.
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(AsyncTask task, Object result) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showGenericError(getActivity());
            }

            @Override
            public void onCancel(AsyncTask task) {
                // A cancelled request leaves the list as it was and only hides the spinner.
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
        return view;
    }
}
