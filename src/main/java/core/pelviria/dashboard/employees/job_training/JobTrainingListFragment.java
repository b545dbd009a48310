/*
 * Posts the academy id, type and filter to the OJT getJobTrainings action and shows the returned
 * job trainings in a JobTrainingAdapter. The request is built and sent inside onCreateView: the
 * adapter is first set to an empty list, then refilled when the reply is parsed. The arguments
 * Bundle carries type, acadId, selectionMode and selectedFilter. The listener and the details
 * fragment are held in fields set by newInstance and setDetailsFragment.
 */
package core.pelviria.dashboard.employees.job_training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import jobtraining.JobTrainingItem;
import jobtraining.JobTrainingMembersFragment;

import miraro.pelviria.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OJT dashboard's job trainings ("data.jobTrainings" of the dashboard's getJobTrainings), in
 * JobTrainingAdapter rows: in selection mode a tap shows the training beside the list.
 */
public class JobTrainingListFragment extends Fragment {

    /** Hears which job training was picked in selection mode. */
    public interface OnJobTrainingSelectedListener {
        void onJobTrainingSelected(JobTrainingItem item);
    }

    private OnJobTrainingSelectedListener listener;
    private JobTrainingMembersFragment detailsFragment;

    public static JobTrainingListFragment newInstance(String type, int acadId, boolean selectionMode, int selectedFilter,
                                                      OnJobTrainingSelectedListener listener) {
        JobTrainingListFragment fragment = new JobTrainingListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putBoolean("selectionMode", selectionMode);
        // selectedFilter goes both to the adapter and to the request's filter field, so the rows
        // and the query use the same value.
        args.putInt("selectedFilter", selectedFilter);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /** The details pane's fragment that shows the selected training. */
    public void setDetailsFragment(JobTrainingMembersFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_training_list, container, false);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        JobTrainingAdapter adapter = new JobTrainingAdapter();
        Bundle args = getArguments();
        // The empty placeholder data gives the list an adapter before the request returns.
        adapter.setData(getContext(), new ArrayList(), listener, args.getBoolean("selectionMode"), args.getInt("selectedFilter"));
        list.setAdapter(adapter);
        HashMap<String, Object> form = new HashMap<>();
        // Form values are sent as strings: acadId 12 and filter 3 become "12" and "3", while type
        // is sent as stored.
        form.put("acadId", String.valueOf(args.getInt("acadId")));
        form.put("type", args.getString("type"));
        form.put("filter", String.valueOf(args.getInt("selectedFilter")));
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<JobTrainingItem> items = new ArrayList<>();
                JSONObject data = response.optJSONObject("data");
                // Either "data" or "data.jobTrainings" may be missing; both cases leave items
                // empty, so the adapter is cleared instead of throwing.
                JSONArray trainings = data == null ? null : data.optJSONArray("jobTrainings");
                for (int i = 0; trainings != null && i < trainings.length(); i++) {
                    items.add(JobTrainingItem.fromJson(trainings.optJSONObject(i)));
                }
                // The same flags as the placeholder call are used, now with the parsed trainings.
                adapter.setData(getContext(), items, listener, args.getBoolean("selectionMode"), args.getInt("selectedFilter"));
            }

            @Override
            public void onError(String response) {
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onFinish() {
                // The progress bar is hidden once the request ends; onStart leaves it as the
                // layout set it.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                // This is a POST with form encoding: the query string names the action and page,
                // while the form carries acadId, type and filter.
                return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "ajax/ojt/actions.php?action=getJobTrainings&page=dashboard", HttpHelper.TYPE_FORM, form, null, true);
            }
        }.execute();
        return view;
    }
}
