package ojtdata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import java.util.HashMap;
import java.util.function.Function;

import ojt.TaskResult;
import ojt.UserTasksResult;

import org.json.JSONObject;

/**
 * The job-training card's requests. Each call posts its form (with the academy) to the job-training
 * actions at once and returns a new LiveData: a loading entry (enabled) first, then the answer, or an
 * entry with id -1000 and a message when the server could not be reached.
 */
public abstract class JobTrainingRepository {

    /** Nothing in this code names the panel's task request, and no screen observes it. */
    public static LiveData<ImageConfig> tasks(HashMap<String, String> params) {
        return new MutableLiveData<>();
    }

    /** Nothing in this code names the panel's course request, and no screen observes it. */
    public static LiveData<CoursesResult> courses(HashMap<String, String> params) {
        return new MutableLiveData<>();
    }

    public static LiveData<UserTasksResult> ojt(HashMap<String, String> params) {
        return post("getJobTrainingUserTasks", params, UserTasksResult::new, json -> UserTasksResult.fromJson(json));
    }

    /** The scores come along with the save; nothing in this code shows them on the answer. */
    public static LiveData<TaskResult> trainerScore(HashMap<String, String> params, int trainerScore, int traineeScore) {
        return post("postMarkTaskAsTrainer", params, TaskResult::new, json -> marked(json, params));
    }

    public static LiveData<TaskResult> traineeScore(HashMap<String, String> params, int trainerScore, int traineeScore) {
        return post("postMarkTaskAsStudent", params, TaskResult::new, json -> marked(json, params));
    }

    private static TaskResult marked(String json, HashMap<String, String> params) {
        TaskResult result = TaskResult.fromJson(json, 0);
        if (result != null) {
            result.setTaskId(Integer.parseInt(params.get("tid")));
        }
        return result;
    }

    private static <T extends FileEntry> LiveData<T> post(String action, HashMap<String, String> params,
                                                          java.util.function.Supplier<T> entry, Function<String, T> parse) {
        MutableLiveData<T> liveData = new MutableLiveData<>();
        HashMap<String, Object> form = new HashMap<>(params);
        form.put("acadId", String.valueOf(Application_Pelviria.getInstance().getAcademy().getId()));
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                T loading = entry.get();
                loading.setEnabled(true);
                liveData.setValue(loading);
            }

            @Override
            public void onSuccess(JSONObject json) {
                liveData.setValue(parse.apply(json.toString()));
            }

            @Override
            public void onError(String error) {
                T failed = entry.get();
                failed.setId(-1000);
                failed.setName("Communication with server failed");
                liveData.setValue(failed);
            }

            @Override
            public void onFinish() {
            }
        }) {
            @Override
            protected String runInBackground(Void... voids) {
                return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + "ajax/ojt/actions.php?action=" + action + "&page=jobTrainings", HttpHelper.TYPE_FORM, form, null, true);
            }
        }.execute();
        return liveData;
    }
}
