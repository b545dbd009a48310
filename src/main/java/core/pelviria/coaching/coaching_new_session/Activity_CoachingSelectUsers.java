/*
 * Coachee picker for a new session. Each change in the search box calls search, which replaces the
 * observed LiveData so that only the latest query's results fill CoachAdapter. A pick starts
 * Activity_CoachingNewSession with the coachee and the date this screen received, then closes.
 */
package core.pelviria.coaching.coaching_new_session;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coaching2.CoacheeSearchResult;
import coaching2.CoachingRepository;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;

import java.util.HashMap;

import miraro.pelviria.R;

/**
 * Picks the coachee of a new session (extra selectedDate, ms): the coachees the academy offers,
 * searched by name; a pick opens the new session for them on that date.
 */
public class Activity_CoachingSelectUsers extends PelviriaActivity implements CoachAdapter.SessionPickListener {

    private final CoachAdapter adapter = new CoachAdapter();
    /**
     * The latest search's LiveData, kept so its observer can be detached when a newer search
     * starts.
     */
    private LiveData currentSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_picker);
        setupToolbarNavigation();
        setToolbarTitle(AppUtils.translate("Select Learner"));
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        EditText search = findViewById(R.id.picker_search);
        search.setHint(AppUtils.translate("Search"));
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, each typed character included, starts a new request.
                search(s.toString());
            }
        });
        // Loads the list without a name filter when the screen opens.
        search("");
    }

    private void search(String text) {
        HashMap params = new HashMap();
        params.put("serviceURL", "");
        params.put("offset", "0");
        // Empty text leaves out userSearch, so the request has no name filter.
        if (!text.isEmpty()) params.put("userSearch", text);
        // Detaching the old search means a slower earlier reply can no longer overwrite the
        // results of a newer query.
        if (currentSearch != null) currentSearch.removeObservers(this);
        currentSearch = CoachingRepository.searchCoachees(params);
        currentSearch.observe(this, value -> {
            CoacheeSearchResult result = (CoacheeSearchResult) value;
            // A null result or an id of -1000 counts as a failure; loading results are skipped.
            if (result == null || result.getId() == -1000) {
                AppUtils.showErrorMessage(this);
            } else if (!result.isLoading()) {
                adapter.setItems(result.getCoachees());
            }
        });
    }

    @Override
    public void onSessionPicked(long id, String photoUrl, String coacheeName) {
        Intent intent = new Intent(this, Activity_CoachingNewSession.class);
        intent.putExtra("selectedUserId", id);
        intent.putExtra("selectedUserImage", photoUrl);
        intent.putExtra("selectedUserName", coacheeName);
        // Passes on the date this screen received, or 0 when it had none.
        intent.putExtra("selectedTimestamp", getIntent().getLongExtra("selectedDate", 0));
        startActivity(intent);
        // Finishing here means going back from the new session skips this picker.
        finish();
    }
}
