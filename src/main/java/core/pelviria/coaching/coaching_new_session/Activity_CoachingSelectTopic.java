/*
 * Single-choice picker for coaching topics. It asks CoachingRepository.searchTopics for the first
 * page, and showOptions, which the form picker also uses, marks the preselected topic and fills
 * SingleChoiceAdapter. Tapping an option returns it to the caller and closes the screen.
 */
package core.pelviria.coaching.coaching_new_session;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coaching2.CoachingRepository;
import coaching2.PagedResult;
import coaching2.Topic;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;

import java.util.HashMap;

import miraro.pelviria.R;

/**
 * Picks a session's topic among the academy's topics (type 1); the pick returns as the result's
 * selectedTopic. The topic the screen gets (extra selectedTopic) starts checked.
 */
public class Activity_CoachingSelectTopic extends PelviriaActivity implements SingleChoiceAdapter.OptionSelectedListener {

    private final SingleChoiceAdapter adapter = new SingleChoiceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_picker);
        setupToolbarNavigation();
        setToolbarTitle(AppUtils.translate("Select Coaching Topic"));
        findViewById(R.id.picker_search).setVisibility(android.view.View.GONE);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Null when nothing was chosen before; then no option is marked.
        Topic selected = (Topic) getIntent().getSerializableExtra("selectedTopic");
        HashMap params = new HashMap();
        params.put("serviceURL", "");
        params.put("type", "1");
        params.put("search", "");
        // Only offset 0 with an empty search is requested; no further pages are asked for here.
        params.put("offset", "0");
        CoachingRepository.searchTopics(params).observe(this, value -> {
            showOptions(this, adapter, (PagedResult) value, selected);
        });
    }

    /** Lists the loaded options with the selected one marked; a failed load shows the error. */
    static void showOptions(PelviriaActivity activity, SingleChoiceAdapter adapter, PagedResult result, Topic selected) {
        // A null result or an id of -1000 counts as a failure; loading results and results without
        // items leave the list unchanged.
        if (result == null || result.getId() == -1000) {
            AppUtils.showErrorMessage(activity);
        } else if (!result.isLoading() && result.getItems() != null) {
            // Every item's flag is set, not just the match, so a stale mark is cleared: with a
            // selected id of 7, only the item with id 7 is checked.
            for (Object item : result.getItems()) {
                ((Topic) item).setSelected(selected != null && selected.getId() == ((Topic) item).getId());
            }
            adapter.setItems(result.getItems());
        }
    }

    @Override
    public void onOptionSelected(Topic topic) {
        // The topic goes back under the key it arrived with, so the caller can pass it in again to
        // preselect it.
        setResult(RESULT_OK, new Intent().putExtra("selectedTopic", topic));
        finish();
    }
}
