/*
 * Deletes course files stored for offline use: removeOfflineFiles asks the repository, built over
 * the offline database's DAO, for the stored paths, deletes each one with FilePickerUtils and then
 * posts true to completed. The post happens even when the list is empty.
 */
package app.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.FilePickerUtils;

import java.util.List;

import offlinedata.CourseOfflineRepository;

public class OfflineViewModel extends AndroidViewModel {
    public LiveData completed = new MutableLiveData<Boolean>();
    private CourseOfflineRepository repository;


    public OfflineViewModel(Application application) {
        super(application);
        repository = new CourseOfflineRepository(Database_Offline.getInstance(Application_Pelviria.getInstance()).offlineDao());
    }

    public void removeOfflineFiles() {
        repository.getOfflineFiles(new CourseOfflineRepository.OfflineFilesCallback() {
            @Override
            public void onFilesLoaded(List files) {
                // Entries must be path strings, since the raw list is cast to List<String> as it
                // is walked.
                for (String file : (List<String>) files) {
                    FilePickerUtils.deleteFile(file);
                }

                // Signal observers that the files were handled
                ((MutableLiveData) completed).postValue(Boolean.TRUE);
            }
        });
    }
}
