package offlinedata;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import filters.CourseFilter;
import filters.LectureFilter;

/**
 * The user's offline courses, read through the offline database.
 */
public class CourseOfflineRepository {

    private static List<String> userDownloads = new ArrayList<>();
    private final OfflineDao dao;

    public CourseOfflineRepository(OfflineDao dao) {
        this.dao = dao;
    }

    /** Loads the user's downloads, which the offline screens then show. */
    public void loadForUser(long userId) {
        userDownloads = dao.getDownloadKeys(userId);
    }

    /** Reads the paths of the downloaded files on a background thread and calls back on it. */
    public void getOfflineFiles(OfflineFilesCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> callback.onFilesLoaded(dao.getFilePaths()));
    }

    public interface OfflineFilesCallback {
        void onFilesLoaded(List<String> files);
    }

    /** Courses a page holds. */
    private static final int PAGE_SIZE = 20;

    /**
     * The signed-in user's offline courses, one page (from 0), read on a background thread. The
     * list's filter has no field that the stored courses keep.
     */
    public LiveData<List<Course>> getCourses(CourseFilter filter, long page) {
        return loadCourses(-1, page);
    }

    /**
     * The course of the course card, as the signed-in user keeps it. Like getCourses' filter, the
     * query names nothing that the stored courses keep.
     */
    public LiveData<List<Course>> getFilteredCourses(LectureFilter lectureFilter, String query, long page) {
        return loadCourses(lectureFilter.getCourseId(), page);
    }

    private LiveData<List<Course>> loadCourses(long courseId, long page) {
        MutableLiveData<List<Course>> courses = new MutableLiveData<>();
        long userId = Long.parseLong(AppUtils.getPreferences(Application_Pelviria.getInstance()).getString("userid", "0"));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<Course> found = new ArrayList<>();
            for (long id : dao.getCourseIds(userId, courseId, PAGE_SIZE, page * PAGE_SIZE)) {
                found.add(new Course(id, dao.getLectures(id, userId)));
            }
            courses.postValue(found);
        });
        return courses;
    }

    /** Keeps the course; replace false leaves a course already kept as it is. */
    public void saveCourse(Course course, boolean replace) {
        dao.insertCourse(course.getId(), replace);
    }

    public void saveLecture(Lecture lecture) {
        dao.insertLecture(lecture);
    }

    public void saveDownload(LectureDownload download) {
        dao.updateDownload(download);
    }

    public void updateSubtitle(Subtitle subtitle) {
        dao.updateSubtitle(subtitle);
    }

    public void updateProgress(String fileKey, long userId, int progress) {
        dao.updateProgress(fileKey, userId, progress);
    }

    /** Removes the user's lecture, its download record and the downloaded file. */
    public void deleteLecture(Lecture lecture) {
        dao.deleteLecture(lecture.getId(), lecture.getUserId());
        if (lecture.getDownload().getFilePath() != null) {
            new File(lecture.getDownload().getFilePath()).delete();
        }
    }
}
