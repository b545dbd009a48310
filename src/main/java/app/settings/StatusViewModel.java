/*
 * Holds a private loading flag; postValue in the constructor schedules false for the main thread,
 * so the value is applied after construction rather than immediately.
 */
package app.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/* Holds a loading flag, initially false. */
public class StatusViewModel extends AndroidViewModel {
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public StatusViewModel(Application application) {
        super(application);
        loading.postValue(Boolean.FALSE);
    }

}
