/*
 * Exposes offline course data and download status to the course steps screen through
 * trigger-driven LiveData. loadItems and checkScorm post a LoadRequest into a trigger, and
 * switchMap rebuilds the matching pipeline against the offline repository for each request, so
 * observers follow the latest one. fetchStatus forwards download status from DownloadQueue into
 * statusResult, and onCleared stops the queue obtained at construction.
 */
package app.course;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Pelviria;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import offlinedata.Course;
import offlinedata.CourseOfflineRepository;
import offlinedata.DownloadQueue;
import offlinedata.ImageConfig;
import offlinedata.Lecture;
import offlinedata.LectureDownload;

import androidx.arch.core.util.Function;

public class CourseStepsViewModel extends AndroidViewModel {

    private final CourseOfflineRepository repository;
    private final DownloadQueue offlineManager;


    // Load course.
    /// Items
    private final MutableLiveData<LoadRequest> itemsTrigger = new MutableLiveData<>();

    /**
     * Maps the lectures of the first course the repository returns, keyed by lecture id. A later
     * lecture with the same id replaces an earlier one. With no course the map is empty.
     */
    public final LiveData<Map> items = Transformations.switchMap(itemsTrigger, new Function<LoadRequest, LiveData<Map>>() {
        @Override
        public LiveData<Map> apply(LoadRequest request) {
            // Get offline data.
            LiveData<List<Course>> offline = repository.getCourses(request.course, request.user.getId(), request.courseId);
            return Transformations.map(offline, new Function<List<Course>, Map>() {
                @Override
                public Map apply(List<Course> courses) {
                    Map items = new HashMap<>();
                    if ( courses.isEmpty() ) {
                        return items;
                    }

                    Course course = courses.get(0);
                    for ( Lecture lecture : course.getLectures() ) {
                        items.put(lecture.getId(), lecture);
                    }

                    return items;
                }
            });
        }
    });

    private final MutableLiveData<LoadRequest> scormTrigger = new MutableLiveData<>();
    /**
     * Emits a loaded course only after two repository queries, the first with the last argument
     * true and the second with it false, both return a non-empty list; the first course of the
     * second list is loaded and its SCORM lectures are checked.
     */
    public final LiveData<Course> scormResult = Transformations.switchMap(scormTrigger, new Function<LoadRequest, LiveData<Course>>() {
        @Override
        public LiveData<Course> apply(LoadRequest request) {
            LiveData<List<Course>> scormDownloading = repository.getScormCourses(request.course, request.user.getId(), request.courseId, true);
            return Transformations.switchMap(scormDownloading, new Function<List<Course>, LiveData<Course>>() {
                @Override
                public LiveData<Course> apply(List<Course> courses) {
                    // Returning null from a switchMap function leaves scormResult with no source,
                    // so it emits nothing new while this list is empty or null.
                    if ( courses !=  null && !courses.isEmpty() ) {
                        LiveData<List<Course>> scormNoDownloading = repository.getScormCourses(request.course, request.user.getId(), request.courseId, false);
                        return Transformations.switchMap(scormNoDownloading, new Function<List<Course>, LiveData<Course>>() {
                            @Override
                            public LiveData<Course> apply(List<Course> courses) {
                                if ( courses !=  null && !courses.isEmpty() ) {
                                    LiveData<Course> d = repository.loadCourse(courses.get(0), false);
                                    return Transformations.map(d, new Function<Course, Course>() {
                                        @Override
                                        public Course apply(Course course) {
                                            // Loops over all lectures but acts only on those whose
                                            // type equals scorm in any letter case.
                                            for ( Lecture lecture : course.getLectures() ) {
                                                if ( lecture.getType().equalsIgnoreCase("scorm") ) {
                                                    LectureDownload download = lecture.getDownload();

                                                    // The package folder is taken as the download path
                                                    // without .zip; for /data/pkg.zip the check is on
                                                    // /data/pkg/course/configuration.js. String.replace
                                                    // removes every .zip occurrence in the path, not
                                                    // only the ending.
                                                    String challengeFileName =download.getFilePath();
                                                    challengeFileName =  challengeFileName.replace(".zip","");
                                                    File saveFile = new File(challengeFileName + "/course/configuration.js");


                                                    // When that file is absent the lecture is handed to
                                                    // repository.resetLecture; the course object is
                                                    // returned either way.
                                                    if ( !saveFile.exists() ) {
                                                        repository.resetLecture(lecture);
                                                    }

                                                }
                                            }

                                            return course;
                                        }
                                    });
                                }
                                return null;
                            }
                        });
                    }
                    return null;
                }
            });
        }
    });

    /// Status
    public final LiveData<ImageConfig> statusResult = new MutableLiveData<>();

    /**
     * Bundles the arguments of one load so a single trigger value can start a whole query; user
     * holds the CourseFilter and course the LectureFilter.
     */
    class LoadRequest {
        final filters.CourseFilter user;
        final filters.LectureFilter course;
        final long courseId;

        LoadRequest(filters.CourseFilter user, filters.LectureFilter course, long courseId) {
            this.user = user;
            this.course = course;
            this.courseId = courseId;
        }
    }

    public CourseStepsViewModel(Application application) {
        super(application);
        // The database comes from Application_Pelviria.getInstance(), not from the application
        // argument.
        this.repository = new CourseOfflineRepository(Database_Offline.getInstance(Application_Pelviria.getInstance()).offlineDao());
        // The queue obtained here is the one stopped in onCleared.
        this.offlineManager = DownloadQueue.getInstance();
    }

    public void loadItems(filters.CourseFilter userFilter, filters.LectureFilter lectureFilter, long courseId) {
        // postValue lets this run from any thread; if it is called twice before the main thread
        // runs, only the last request is delivered.
        itemsTrigger.postValue(new LoadRequest(userFilter, lectureFilter, courseId));
    }

    public void fetchStatus(long lectureId) {
        // Fetches DownloadQueue.getInstance() again rather than reading offlineManager.
        DownloadQueue queue = DownloadQueue.getInstance();
        queue.requestStatus(lectureId, new DownloadQueue.StatusCallback() {
            @Override
            public void onStatus(ImageConfig status) {
                ((MutableLiveData<ImageConfig>) statusResult).postValue(status);
            }
        });
        // The status request is queued first and the queue started afterwards; the callback result
        // is posted, so it may arrive from a background thread.
        queue.start();
    }

    public void checkScorm(filters.CourseFilter userFilter, filters.LectureFilter lectureFilter, long courseId) {
        scormTrigger.postValue(new LoadRequest(userFilter, lectureFilter, courseId));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        offlineManager.stop();
    }
}
