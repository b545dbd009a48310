package core.schoox.job_training_new.job_training_card;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import core.pelviria.utils.PelviriaActivity;

import miraro.pelviria.R;

/**
 * The job-training card of one trainee (extras id, trainee_id, jt_type, all longs): hands them to
 * the card's view model, shows JobTrainingCardFragment and loads the card.
 */
public class Activity_JobTraining extends PelviriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_training);
        JobTrainingCardViewModel viewModel = new ViewModelProvider(this).get(JobTrainingCardViewModel.class);
        viewModel.setJobId(getIntent().getLongExtra("id", 0));
        viewModel.setTraineeId(getIntent().getLongExtra("trainee_id", 0));
        viewModel.setJtType(getIntent().getLongExtra("jt_type", 0));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, JobTrainingCardFragment.newInstance()).commitNow();
        }
        viewModel.loadOjt();
    }
}
