/*
 * Single-choice picker for forms. The topicId extra decides the search parameters,
 * CoachingRepository.searchForms loads the forms, and Activity_CoachingSelectTopic.showOptions
 * lists them with the preselected form marked. Tapping an option returns it and closes the screen.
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
 * Picks a session's form among the forms of its topic (extra topicId; -1: the forms without a
 * topic); the pick returns as the result's selectedForm. The form it gets (extra selectedForm)
 * starts checked.
 */
public class Activity_CoachingSelectForm extends PelviriaActivity implements SingleChoiceAdapter.OptionSelectedListener {

    private final SingleChoiceAdapter adapter = new SingleChoiceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaching_picker);
        setupToolbarNavigation();
        setToolbarTitle(AppUtils.translate("Select Form"));
        findViewById(R.id.picker_search).setVisibility(android.view.View.GONE);
        // The listener is set before the list is shown so every tap reaches onOptionSelected.
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.picker_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        Topic selected = (Topic) getIntent().getSerializableExtra("selectedForm");
        // Defaulting to -1 means a missing extra also asks for the forms without a topic.
        long topicId = getIntent().getLongExtra("topicId", -1);
        HashMap params = new HashMap();
        params.put("serviceURL", "");
        params.put("search", "");
        params.put("offset", "0");
        // Exactly one of withoutTopic and selectedTopicId goes into the request.
        if (topicId == -1) {
            params.put("withoutTopic", "true");
        } else {
            params.put("selectedTopicId", String.valueOf(topicId));
        }
        // Shares the topic picker's display code, so errors, loading results and preselection
        // behave the same in both pickers.
        CoachingRepository.searchForms(params).observe(this, value -> {
            Activity_CoachingSelectTopic.showOptions(this, adapter, (PagedResult) value, selected);
        });
    }

    @Override
    public void onOptionSelected(Topic form) {
        // The form goes back under the key it arrived with, so the caller can pass it in again to
        // have it preselected.
        setResult(RESULT_OK, new Intent().putExtra("selectedForm", form));
        finish();
    }
}
