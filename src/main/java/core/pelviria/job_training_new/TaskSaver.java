package core.pelviria.job_training_new;

/**
 * Saves the trainer's mark on a trainee's task (postMarkTaskAsTrainer, without a score); the
 * listener gets the TaskResult.
 */
class TaskSaver {
    private final long acadId;
    private final JobTrainingApi.TaskCallback listener;

    TaskSaver(long acadId, JobTrainingApi.TaskCallback listener) {
        this.acadId = acadId;
        this.listener = listener;
    }

    void saveTask(int taskId, long traineeId, int jtId, boolean value, int jtType) {
        new JobTrainingApi.MarkTaskAsTrainerTask(acadId, jtId, traineeId, taskId, value, -1, 0, jtType, listener).execute();
    }
}
