package core.schoox.job_training_new.job_training_card;

import core.pelviria.utils.PelviriaActivity;

/**
 * The job-training card of one trainee (extras id, trainee_id, jt_type, all longs). Its screen,
 * JobTrainingCardFragment, is not built yet, so it shows nothing.
 */
public class Activity_JobTraining extends PelviriaActivity {
}
