/*
 * Shows one job training's trainees as a list. onCreateView builds a RecyclerView whose adapter
 * reads the shared members list, then starts GetJobTrainingUsersTask with the ids from the
 * arguments. On success the callback appends the returned users to members and refreshes the
 * adapter. A tapped row goes to the listener, which newInstance sets or onAttach takes from the
 * host.
 */
package core.pelviria.job_training_new;

import android.content.Context;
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

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import jobtraining.MemberItem;

import miraro.pelviria.R;

import ojt.JobTrainingUsersResult;

/**
 * The trainees of one job training (getJobTrainingUsers, first page, no filter); a tap hands the
 * trainee to the listener.
 */
public class MembersListFragment extends Fragment {

    /** Hears which trainee was picked. */
    public interface MemberSelectListener {
        void openJobTraining(MemberItem selectedMember);
    }

    /**
     * The arguments Bundle does not carry this, so a fragment the system recreates gets it only
     * from onAttach.
     */
    private MemberSelectListener listener;
    /**
     * The adapter reads this list's size and rows directly, so each change must be followed by a
     * notify.
     */
    private final ArrayList<MemberItem> members = new ArrayList<>();

    /**
     * Only acadId, jtId and jtType go into the arguments; onCreateView reads them back for the
     * request.
     */
    public static MembersListFragment newInstance(String type, int acadId, int jtId, int jtType, MemberSelectListener listener) {
        MembersListFragment fragment = new MembersListFragment();
        Bundle args = new Bundle();
        args.putInt("acadId", acadId);
        args.putInt("jtId", jtId);
        args.putInt("jtType", jtType);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When newInstance gave no listener, the hosting context must implement
        // MemberSelectListener, or this cast throws ClassCastException.
        if (listener == null) listener = (MemberSelectListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_training_list, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
                // row's title view is looked up by id when the row is bound.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_training_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MemberItem member = members.get(position);
                ((TextView) holder.itemView.findViewById(R.id.row_title)).setText(member.getName());
                // Each bind replaces the click listener with one holding this position's member,
                // so a recycled row reports the member it now shows.
                holder.itemView.setOnClickListener(v -> listener.openJobTraining(member));
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        });
        Bundle args = getArguments();
        new JobTrainingApi.GetJobTrainingUsersTask(new JobTrainingFilter(), args.getInt("acadId"), args.getInt("jtId"), "", "", "", "", 0, "", false,
                args.getInt("jtType"), new JobTrainingApi.TaskCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result) {
                // Each of the three outcomes hides the progress bar.
                progressBar.setVisibility(View.GONE);
                members.addAll(((JobTrainingUsersResult) result).getUsers());
                // Without this notify, getItemCount would not be read again and the new rows would
                // not appear.
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(AsyncTask task, Object result) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showGenericError(getActivity());
            }

            @Override
            public void onCancel(AsyncTask task) {
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
        return view;
    }
}
