package courseuser;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.ApiResult;

import core.pelviria.utils.AppUtils;
import core.pelviria.utils.FileEntry;
import core.schoox.utils.Application_Pelviria;
import core.schoox.utils.HttpHelper;

import courselock.LockStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An admin's actions on one user's course, shared by the screens of one activity. The host puts
 * the user's course in userCourse. Each request posts an enabled value when it starts and a
 * disabled one when it ends (id or code -1000 when the server could not be reached). The
 * requests follow the curriculum admin panel's: JSON bodies to the academy's manage and dashboard
 * actions.
 */
public class CourseUserViewModel extends AndroidViewModel {

    private static final String FAILED = "Communication with server failed";

    public final MutableLiveData<UserCourse> userCourse = new MutableLiveData<>();
    /** Unassigned. */
    public final MutableLiveData<FileEntry> courseStatus = new MutableLiveData<>();
    /** What saving the completion date would do to a locked course. */
    public final MutableLiveData<LockStatus> lockStatus = new MutableLiveData<>();
    /** The completion info's save, to show the user. */
    public final MutableLiveData<ApiResult> error = new MutableLiveData<>();
    /** Completed, retaken, due date changed or unlocked. */
    public final MutableLiveData<FileEntry> pending = new MutableLiveData<>();

    public CourseUserViewModel(Application application) {
        super(application);
    }

    /**
     * type: 1 complete, 2 retake by the due date, 3 change the due date, 5 save the completion
     * info.
     */
    public void updateUserCourse(UserCourse course, long courseId, long userId, int type) {
        JSONObject param = param(courseId, userId);
        JSONObject settings = new JSONObject();
        try {
            if (type == 1) {
                settings.put("complete_by_admin", true);
            } else if (type == 2) {
                settings.put("oblige_to_retake_dueDate", serverDate(course.getDueDate()));
                settings.put("force_retake", true);
            } else if (type == 3) {
                settings.put("dueDate", serverDate(course.getDueDate()));
            } else if (type == 5) {
                settings.put("completed_date", serverDate(course.getCompletionDate()));
                settings.put("completion_time", course.getCompletionTime());
                settings.put("external_id", course.getExternalId());
                settings.put("comment", course.getMessage());
            }
            param.put("settings", settings);
            param.put("type", type);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        if (type == 5) {
            post("ajax/employeeDashboard/actions.php?action=saveUserCourseCompletionData&page=dashboard", param, new Result() {
                @Override
                void post(boolean running, int code, JSONObject json) {
                    error.postValue(json != null ? ApiResult.fromJson(json) : new ApiResult(running, code, running ? null : FAILED));
                }
            });
        } else {
            postPending(manage(type == 2 ? "retakeCourse" : "saveUserCourseSettings"), param);
        }
    }

    /** Asks what the completion date would do first; unless the admin must confirm, saves it. */
    public void saveCompletion(UserCourse course, long courseId, long userId) {
        JSONObject param = param(courseId, userId);
        try {
            param.put("completed_date", serverDate(course.getCompletionDate()));
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        post(manage("calculateActionOnSetCompletionDateCourse"), param, new Result() {
            @Override
            void post(boolean running, int code, JSONObject json) {
                LockStatus status = json != null ? LockStatus.fromJson(json) : new LockStatus(running, code, running ? null : FAILED);
                lockStatus.postValue(status);
                if (json != null && status.getCode() != 1) {
                    updateUserCourse(course, courseId, userId, 5);
                }
            }
        });
    }

    /** status: 6 unassign, 7 unassign and exclude from the assignment rules. */
    public void updateCourseStatus(long courseId, long userId, int status) {
        JSONObject param = param(courseId, userId);
        try {
            param.put("sourceId", courseId);
            param.put("type", "course");
            if (status == 7) {
                param.put("force_unassign_exclude", true);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        post(manage("forceUnassign"), param, new Result() {
            @Override
            void post(boolean running, int code, JSONObject json) {
                courseStatus.postValue(entry(running, code));
            }
        });
    }

    public void unlockCourse(UserCourse course, long courseId, long userId) {
        postPending(manage("unlockCourse"), param(courseId, userId));
    }

    private void postPending(String action, JSONObject param) {
        post(action, param, new Result() {
            @Override
            void post(boolean running, int code, JSONObject json) {
                pending.postValue(entry(running, code));
            }
        });
    }

    private static String manage(String action) {
        return "academies/panel/organize/actions.php?action=" + action + "&page=manage";
    }

    private static FileEntry entry(boolean running, int code) {
        FileEntry entry = new FileEntry();
        entry.setEnabled(running);
        entry.setId(code);
        return entry;
    }

    private static JSONObject param(long courseId, long userId) {
        JSONObject param = new JSONObject();
        try {
            param.put("academyId", Application_Pelviria.getInstance().getAcademy().getId());
            param.put("membersType", 3);
            param.put("userId", userId);
            param.put("courseId", courseId);
            param.put("myDashboard", false);
            param.put("holisticDashboard", false);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return param;
    }

    /** Seconds as the server's "yyyy-MM-dd"; "" for 0. */
    private static String serverDate(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    /** Where a request's states go: running (no json), done (json), failed (code -1000, no json). */
    private abstract static class Result {
        abstract void post(boolean running, int code, JSONObject json);
    }

    private static void post(String path, JSONObject param, Result result) {
        new HttpHelper.JsonCallbackTask(new HttpHelper.ResponseCallback() {
            @Override
            public void onStart() {
                result.post(true, 0, null);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                result.post(false, 0, json);
            }

            @Override
            public void onError(String response) {
                result.post(false, -1000, null);
            }
        }) {
            @Override
            protected String runInBackground(Void... params) {
                return HttpHelper.INSTANCE.doPostRequest(AppUtils.baseUrl + path, HttpHelper.TYPE_JSON, null, param.toString(), true);
            }
        }.execute();
    }
}
