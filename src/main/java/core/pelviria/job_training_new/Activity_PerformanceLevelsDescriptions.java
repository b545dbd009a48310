/*
 * Lists performance-level descriptions through a PerformanceLevelsAdapter in a vertical
 * RecyclerView. The list arrives as a Serializable extra named "performances" on launch. It is put
 * back into the saved state under the same key, so a recreated screen shows the same items without
 * the caller sending them again.
 */
package core.pelviria.job_training_new;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.PelviriaActivity;

import jobtraining.PerformanceLevelsAdapter;

import java.util.ArrayList;

import miraro.pelviria.R;

public class Activity_PerformanceLevelsDescriptions extends PelviriaActivity {

    private ArrayList performances;
    private RecyclerView recyclerView;
    private PerformanceLevelsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_levels_descriptions);

        if (savedInstanceState == null) {
            // The extra must be an ArrayList; any other Serializable makes this cast throw
            // ClassCastException.
            performances =  (ArrayList) getIntent().getExtras().getSerializable("performances");
        } else {
            performances =  (ArrayList) savedInstanceState.getSerializable("performances");
        }

        setToolbarTitle(AppUtils.translate("Ranking Level Info"));
        setupToolbarNavigation();
        recyclerView = findViewById(R.id.performance_levels_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PerformanceLevelsAdapter();
        adapter.setItems(performances);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("performances",performances);
    }
}
