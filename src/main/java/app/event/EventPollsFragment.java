/*
 * Lists the polls of one event and lets the user open one. The event id and a context type arrive
 * as fragment arguments. onActivityCreated starts a background GET whose JSON "data" array
 * replaces the contents of polls, and showPolls then builds the adapter on the first load or
 * refreshes it after that. Tapping a poll opens Activity_Poll with a copy of the poll, and a
 * RESULT_OK return reloads the whole list. A broadcast receiver swaps an updated poll into the
 * same list by id.
 */
package app.event;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.polls.Activity_Poll;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.AppUtils;
import core.pelviria.utils.CategoryFragment;
import core.schoox.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONObject;

import poll.Poll;

import miraro.pelviria.R;

public class EventPollsFragment extends CategoryFragment implements QuestionsAdapter.QuestionClickListener {

    private long eventId;
    /**
     * 0 selects the "ilt" context in loadPolls; any other value selects "vc".
     */
    private int contextType;

    private RecyclerView pollList;
    private ProgressBar loadingBar;
    private Button noPollsButton;

    private QuestionsAdapter adapter;
    /**
     * Handed to the adapter when it is created. The code only mutates this list in place (clear,
     * add, set) and then notifies the adapter; it never reassigns it.
     */
    private ArrayList<Poll> polls = new ArrayList<>();

    private int academyId;

    private String pollsUrl = AppUtils.baseUrl + "mobile/polls.php";


    private BroadcastReceiver pollStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects a Poll under "pollStatus". The loop replaces only the first entry with the
            // same id, and ignores a poll whose id is not in the list.
            Poll poll = (Poll) intent.getSerializableExtra("pollStatus");

            //replace the matching poll with the updated one
            for (int i = 0 ; i < polls.size(); i++){
                if (poll.getId() == polls.get(i).getId()){
                    polls.set(i, poll); break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onQuestionClick(Poll poll) {
        openPoll(poll);
    }

    /**
     * Uses the keys "event_id" and "type", which onCreate reads back.
     */
    public static EventPollsFragment newInstance(long eventId, int type){
        EventPollsFragment f = new EventPollsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("event_id", eventId);
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onCreateView has set loadingBar and pollList, which
        // handleResponse and showPolls use.
        loadPolls();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        academyId = Application_Pelviria.getInstance().getAcademy().getId();

        if(getArguments() != null){
            // A missing id falls back to -1, and that value is then placed in the request URL.
            eventId = getArguments().getLong("event_id", -1);
            contextType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_polls, container, false);
        pollList = (RecyclerView) view.findViewById(R.id.polls_list);
        loadingBar = view.findViewById(R.id.polls_progress);
        noPollsButton = view.findViewById(R.id.no_polls_button);
        noPollsButton.setText(AppUtils.translate("No Polls to show"));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollStatusReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("event_id", eventId);
        outState.putInt("type", contextType);
    }

    private void showPolls(){
        // The adapter is built only when the list has none. Later reloads only notify it, because
        // they refill the same polls list.
        if (pollList.getAdapter() == null) {

            pollList.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            pollList.setLayoutManager(mLayoutManager);
            adapter = new QuestionsAdapter(pollList, polls, getActivity(), null, this);
            pollList.setAdapter(adapter);
            adapter.initialize();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class LoadPollsTask extends AsyncTask {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // params is the one-element URL array that loadPolls passes to execute.
            String result = fetchPolls((String[]) params);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String fetchPolls(String... urls) {
            String result = HttpHelper.INSTANCE.doGetRequest(urls[0], true);
            AppUtils.log(result);
            return result;
        }

        protected void handleResponse(String result) {

            // Hidden before result is checked, so the spinner stops on success and on failure
            // alike.
            loadingBar.setVisibility(View.GONE);

            try {
                // A null reply shows the generic error and leaves the previous polls in place,
                // because the clear comes after this check.
                if (result == null) {
                    AppUtils.showErrorMessage(getActivity());
                    return;
                }

                // Cleared before parsing so that the new reply fully replaces the earlier polls.
                polls.clear();

                JSONObject json = new JSONObject(result);

                // A reply without "data" leaves the list empty, and showPolls still runs to
                // display that.
                if (json.has("data")) {
                    for (int i = 0; i < json.optJSONArray("data").length(); i++) {
                        polls.add(Poll.fromJson(json.optJSONArray("data").optJSONObject(i)));
                    }
                }
                showPolls();

            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(getActivity());
            }
        }
    }

    private void loadPolls() {
        String context = this.contextType == 0 ? "ilt" : "vc";
        LoadPollsTask loadFeedbackFormTask = new LoadPollsTask();
        // Example: eventId 42, type 0 and academy 7 give
        // polls.php?action=getEventPolls&eventId=42&context=ilt&acadId=7.
        String url = pollsUrl + "?action=getEventPolls&eventId=" + eventId + "&context=" + context + "&acadId=" + academyId;
        loadFeedbackFormTask.execute(new String[]{url});
    }

    private void openPoll(Poll poll){

        // A poll that is neither open nor answered is refused with a message. A closed poll that
        // was answered still opens.
        if (!poll.isOpen() && !poll.isAnswered()) {
            AppUtils.showMessage(getActivity(), AppUtils.translate("This poll is not available"));
            return;
        }

        // The activity receives a separate Poll object built from the listed fields, not the list
        // entry itself.
        Poll pollCopy = new Poll();
        pollCopy.setTitle(poll.getTitle());
        pollCopy.setId(poll.getId());
        pollCopy.setDescription(poll.getDescription());
        pollCopy.setStatus(poll.getStatus());
        pollCopy.setQuestions(poll.getQuestions());
        pollCopy.setAnswered(poll.isAnswered());
        pollCopy.setOpen(poll.isOpen());

        Intent intent = new Intent(getActivity(), Activity_Poll.class);
        intent.putExtra("poll", pollCopy);

        pollLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> pollLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Any other result code, such as the user backing out, leaves the list as it is.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    loadPolls();
                }
            });
}
