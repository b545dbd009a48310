/*
 * Runs attempt record actions through RecordStore tasks and reports their outcome to the UI
 * through LiveData. startAction starts a task and keeps it in the tasks list. The shared listener
 * removes the task again on success, failure or cancel, then publishes the result. summary
 * receives the returned BitmapCache, statusCode receives 0 on failure, and attemptUpdate receives
 * intermediate updates.
 */
package app.exams.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class ExamAttemptViewModel extends AndroidViewModel {
    private List<AsyncTask> tasks = new ArrayList<>();
    public MutableLiveData<BitmapCache> summary = new MutableLiveData<>();
    public MutableLiveData<Integer> statusCode = new MutableLiveData<>();
    public MutableLiveData<List<BitmapCache>> history = new MutableLiveData<>();
    public MutableLiveData<BitmapCache> attemptUpdate = new MutableLiveData<>();

    private AttemptTaskListener callback = new AttemptTaskListener() {
        public void onSummary(AsyncTask wk, BitmapCache data) {
            finishTask(ExamAttemptViewModel.this, wk);
            // setValue must run on the main thread, so the listener's calls have to arrive there.
            summary.setValue(data);
        }

        @Override
        public void onFailure(AsyncTask wk, Object object) {
            finishTask(ExamAttemptViewModel.this, wk);
            statusCode.setValue(0);
        }

        @Override
        public void onCancelled(AsyncTask wk) {
            finishTask(ExamAttemptViewModel.this, wk);
        }

        @Override
        public void onSuccess(AsyncTask wk, Object object) {
            // This cast throws ClassCastException if the task reports anything other than a
            // BitmapCache.
            onSummary(wk, (BitmapCache) object);
        }

        @Override
        public void onUpdate(BitmapCache re) {
            // Updates do not touch the tasks list, so they may arrive any number of times before
            // the task finishes.
            attemptUpdate.setValue(re);
        }
    };

    public ExamAttemptViewModel(@NonNull Application application) {
        super(application);
    }

    private void addTask(AsyncTask t) {
        tasks.add(t);
    }

    static void finishTask(@NonNull ExamAttemptViewModel viewModel, AsyncTask task) {
        viewModel.removeTask(task);
    }

    private void removeTask(AsyncTask t) {
        tasks.remove(t);
    }


    public void startAction(AttemptRecord record, int paramOne, String paramTwo, String paramThree, String paramFour, String paramFive, int paramSix, String paramSeven, int paramEight, String paramNine, int paramTen, int paramEleven, int paramTwelve, int paramThirteen, boolean paramFourteen, String paramFifteen, int paramSixteen) {
        // AsyncTask.execute returns the same task object, and that object is what gets tracked
        // here and later matched in removeTask.
        AsyncTask task = new RecordStore(record, paramOne, paramTwo, paramThree, paramFour, paramFive, paramSix, paramSeven, paramEight, paramNine, paramTen, paramEleven, paramTwelve, paramThirteen, paramFourteen, paramFifteen, paramSixteen, callback).execute();
        addTask(task);
    }
}
