/*
 * Loads a member list through a TransferRecord task and publishes the result, failures and a
 * loading flag as LiveData. loadMembers starts the task and records it. The shared listener
 * removes the task on success, failure or cancel. Each add or remove recomputes loading from
 * whether any task is still tracked.
 */
package app.exams.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class MembersViewModel extends AndroidViewModel {
    private List<AsyncTask> tasks = new ArrayList<>();
    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<List<Member>> members = new MutableLiveData<>();

    public MembersViewModel(@NonNull Application application) {
        super(application);
    }

    private MembersTaskListener callback = new MembersTaskListener() {
        public void onLoaded(AsyncTask wk, List respond) {
            // Every listener path passes true here. The finishTask parameter is named isSuccess,
            // but it only decides whether loading is recomputed.
            finishTask(MembersViewModel.this, wk, true);
            members.setValue(respond);
        }

        @Override
        public void onFailure(AsyncTask wk, Object object) {
            finishTask(MembersViewModel.this, wk, true);
            resultCode.setValue(0);
        }

        @Override
        public void onCancelled(AsyncTask wk) {
            finishTask(MembersViewModel.this, wk, true);
        }

        @Override
        public void onSuccess(AsyncTask wk, Object object) {
            // Any result that is not a List throws ClassCastException here.
            onLoaded(wk, (List) object);
        }
    };

    private void addTask(AsyncTask t, boolean updateLoading) {
        tasks.add(t);
        if (updateLoading) updateLoading();
    }

    // Publishes the loading state only when it changes
    private void updateLoading() {
        boolean isLoading = !tasks.isEmpty();
        // The first call publishes even when the value is false. Take two loads started and
        // finished in turn: loading goes true on the first start, stays silent on the second start
        // and the first finish, and goes false on the second finish.
        if (loading.getValue() == null) {
            loading.setValue(isLoading);
        } else {
            if (loading.getValue() != isLoading) loading.setValue(isLoading);
        }
    }

    private void removeTask(AsyncTask t, boolean updateLoading) {
        tasks.remove(t);
        if (updateLoading) updateLoading();
    }

    static void finishTask(@NonNull MembersViewModel viewModel, AsyncTask task, boolean isSuccess) {
        viewModel.removeTask(task, isSuccess);
    }


    public void loadMembers(int paramOne, int paramTwo, String paramThree, int paramFour, int paramFive, String paramSix) {
        AsyncTask task = new TransferRecord(paramOne, paramTwo, paramThree, paramFour, paramFive, paramSix, callback).execute();
        addTask(task, true);
    }
}
