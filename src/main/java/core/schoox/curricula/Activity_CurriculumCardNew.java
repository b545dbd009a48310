package core.schoox.curricula;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import core.pelviria.curricula.CurriculumDetailFragment;
import core.pelviria.curricula.CurriculumViewModel;
import core.pelviria.utils.PelviriaActivity;

/**
 * A curriculum (extras id, and invId when the user was invited): its details and the first page of
 * its steps, which the screen's CurriculumViewModel loads for CurriculumDetailFragment.
 */
public class Activity_CurriculumCardNew extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurriculumViewModel viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);
        viewModel.setCurriculumId(getIntent().getLongExtra("id", 0));
        viewModel.setInvestmentId(getIntent().getLongExtra("invId", 0));
        if (savedInstanceState == null) {
            viewModel.loadCurriculum();
            viewModel.loadBlocks(0, false, 0);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, CurriculumDetailFragment.newInstance()).commit();
        }
    }
}
