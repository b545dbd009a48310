/*
 * Runs configurator loads and saves for a course panel and publishes their outcomes as LiveData.
 * Each started task is recorded in runningTasks, and the listener callbacks remove it again before
 * posting a configurator, a save status or an error code. The loading flag is recomputed from
 * whether any task is still recorded. The four LiveData fields are static, so every instance of
 * this view model writes to the same values and observers read from them.
 */
package app.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import core.pelviria.utils.AppUtils;

public class CoursePanelViewModel extends AndroidViewModel {
    public static final MutableLiveData<Boolean> loading = new MutableLiveData();
    public static final MutableLiveData<CourseConfigurator> configurator = new MutableLiveData();
    public static final MutableLiveData<Integer> lastError = new MutableLiveData();
    public static final MutableLiveData<Integer> saveStatus = new MutableLiveData();
    /**
     * AsyncTask.execute returns the task itself, so the object added here is the same one the
     * callbacks pass to finishTask for removal.
     */
    private List runningTasks = new ArrayList<>();

    private ConfiguratorListener configCallback = new ConfiguratorListener() {
        @Override
        public void onError(AsyncTask task, Object object) {
            CoursePanelViewModel.finishTask(CoursePanelViewModel.this, task, true);
            // Any load failure posts 0; observers get no detail about the cause.
            lastError.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            CoursePanelViewModel.finishTask(CoursePanelViewModel.this, task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, Object object) {
            // Reached only with a non-null configurator, since the fetch task sends null results
            // to onError.
            deliverConfigurator(task, (CourseConfigurator) object);
        }

        public void deliverConfigurator(AsyncTask task, CourseConfigurator result) {
            CoursePanelViewModel.finishTask(CoursePanelViewModel.this, task, true);
            configurator.postValue(result);
        }
    };

    private SaveListener saveCallback = new SaveListener() {
        @Override
        public void onError(AsyncTask task, Object object) {
            CoursePanelViewModel.finishTask(CoursePanelViewModel.this, task, true);
            lastError.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            CoursePanelViewModel.finishTask(CoursePanelViewModel.this, task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, Object object) {
            deliverSaveResult(task, (String) object);
        }

        public void deliverSaveResult(AsyncTask task, String result) {
            CoursePanelViewModel.finishTask(CoursePanelViewModel.this, task, true);

            // onSuccess is only called with a non-null reply, so this branch does not run on the
            // save task's normal path.
            if ( result == null ) {
                saveStatus.postValue(-1);
            }

            try {
                JSONObject jRoot = new JSONObject(result);
                // A reply without a status member posts nothing to saveStatus, while a reply that
                // is not JSON posts -1.
                if ( jRoot.has("status") ) {
                    saveStatus.postValue(jRoot.getInt("status"));
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
                saveStatus.postValue(-1);
            }

        }
    };

    public CoursePanelViewModel(Application application) {
        super(application);
    }

    /**
     * Static helper so the anonymous listeners can reach the private removeTask of the view model
     * they belong to.
     */
    static void finishTask(CoursePanelViewModel pVM, AsyncTask task, Boolean updateLoading) {
        pVM.removeTask(task, updateLoading);
    }

    private void addTask(AsyncTask task, Boolean updateLoading) {
        runningTasks.add(task);
        if ( updateLoading ) {
            updateLoading();
        }
    }

    /**
     * Posts only when the flag would change or has never been set, so observers are not woken for
     * repeated equal values; getValue does not see values still pending from an earlier postValue.
     */
    private void updateLoading() {
        boolean loadingData = !runningTasks.isEmpty();
        // Is loading changed?
        MutableLiveData<Boolean> aux = loading;
        if ( aux.getValue() == null ) {
            aux.postValue(loadingData);
        } else {
            if ( aux.getValue() != loadingData ) {
                aux.postValue(loadingData);
            }
        }
    }

    private void removeTask(AsyncTask task, Boolean updateLoading) {
        runningTasks.remove(task);
        if ( updateLoading ) {
            updateLoading();
        }
    }

    public void loadConfigurator(int courseId) {
        ConfiguratorFetchTask fetchTask = new ConfiguratorFetchTask(courseId, configCallback);
        // Passing false leaves loading untouched when a load starts; the flag only updates when
        // the load finishes and finishTask recomputes it.
        addTask(fetchTask.execute(), false);
    }

    public void saveConfigurator(int courseId, CourseConfigurator configurator) {
        ConfiguratorSaveTask saveTask = new ConfiguratorSaveTask(courseId, configurator, saveCallback);
        // A save turns the loading flag on straight away because it passes true.
        addTask(saveTask.execute(), true);
    }
}
