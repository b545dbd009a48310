package core.pelviria.job_training_new;

/**
 * The filter that a members request was made with, handed back with its result. The tree names
 * none of its fields; the request sends the filter values on their own.
 */
public class JobTrainingFilter {
}
