/*
 * Backs an offline course card screen: it exposes course lists from the offline repository, starts
 * and tracks lecture downloads, and runs a multi-step setup for SCORM packages. loadCards posts a
 * LoadRequest into loadTrigger, and courseCards switches to the matching repository query, then
 * refreshes paused flags from S3Downloader. A download registers its file key with the shared
 * CourseCardListener and saves course, lecture and download rows. It then runs OfflineStatusTask,
 * which reuses a finished copy or resumes or starts the transfer. For SCORM lectures,
 * ScormInfoTask fetches download info first; when its listener reports the package's file key,
 * UnzipTask, ScormPlayerTask and ScormConfigTask run in turn, writing progress -1 on failure and
 * 100 at the end.
 */
package core.schoox.offline.course_card;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.db.offline.Database_Offline;
import core.pelviria.utils.AppUtils;
import core.schoox.utils.Application_Pelviria;
import core.pelviria.utils.FilePickerUtils;
import core.schoox.utils.HttpHelper;
import core.pelviria.utils.S3Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import filters.CourseFilter;
import filters.LectureFilter;

import offlinedata.Course;
import offlinedata.CourseOfflineRepository;
import offlinedata.DownloadQueue;
import offlinedata.Lecture;
import offlinedata.LectureDownload;
import offlinedata.OfflineDao;
import offlinedata.Subtitle;

public class OfflineCourseCardViewModel extends AndroidViewModel {

    /**
     * Static, and read by the static nested tasks ScormPlayerTask and ScormConfigTask; every
     * constructor call replaces it with a new repository.
     */
    private static CourseOfflineRepository repository;
    private final S3Downloader offlineManager;
    /**
     * Shared CourseCardListener instance; every listener this ViewModel adds to it is removed
     * again in onCleared.
     */
    private static CourseCardListener downloadManager;
    private final DownloadQueue downloadQueue;
    private DownloadQueue.QueueListener queueListener;
    /**
     * Both flags default to false and change only through updateSettings; they are copied into
     * every DownloadState posted, and wifiOnly is also passed to downloadQueue.start.
     */
    private boolean wifiOnly;
    private boolean allowMobile;
    /**
     * Forwards every progress notification into progressData; postValue lets it be called from
     * background threads, as OfflineStatusTask does from doInBackground.
     */
    private CourseCardListener.ProgressListener progressListener =
            new CourseCardListener.ProgressListener() {
                @Override
                public void onProgress(String lectureId, long userId) {
                    ((MutableLiveData) progressData).postValue(lectureId);
                }
            };

    /**
     * Emits the string handed to a progress listener; postValue merges values posted before the
     * main thread dispatches them, so observers may see only the latest.
     */
    public LiveData progressData = new MutableLiveData();
    /**
     * Carries DownloadState values: state 0 is set by refresh just before starting the queue, 2 is
     * posted when the queue reports running, 1 when it stops.
     */
    public final LiveData stateData = new MutableLiveData<>();
    /**
     * Holds zipPath values of packages whose unzip has started; UnzipTask creates it lazily and
     * ScormInfoTask removes a key when a new download of it is set up.
     */
    private ArrayList unzippingIds = null;
    /**
     * One listener per SCORM download set up; entries stay registered with downloadManager until
     * onCleared removes them.
     */
    private final List<CourseCardListener.ProgressListener> scormListeners = new ArrayList<>();

    public OfflineCourseCardViewModel(Application application) {
        super(application);
        repository = new CourseOfflineRepository(Database_Offline.getInstance(Application_Pelviria.getInstance()).offlineDao());
        offlineManager = S3Downloader.getInstance();
        downloadManager = CourseCardListener.getInstance();
        downloadManager.addListener(progressListener);

        downloadQueue = DownloadQueue.getInstance();

        // Translates the queue's running flag into stateData, carrying the current wifiOnly and
        // allowMobile values along.
        queueListener = new DownloadQueue.QueueListener() {
            @Override
            public void onRunningChanged(boolean running) {
                if (running) {
                    ((MutableLiveData) stateData).postValue(new DownloadState(
                            2,
                            wifiOnly,
                            allowMobile
                    ));
                } else {
                    ((MutableLiveData) stateData).postValue(new DownloadState(
                            1,
                            wifiOnly,
                            allowMobile
                    ));
                }
            }
        };

        downloadQueue.addListener(queueListener);
    }

    /**
     * Immutable snapshot of the queue state plus the network settings in force when it was posted.
     */
    public static class DownloadState {
        public final int state;
        public final boolean wifiOnly;
        public final boolean allowMobile;

        public DownloadState(int state, boolean wifiOnly, boolean allowMobile) {
            this.state = state;
            this.wifiOnly = wifiOnly;
            this.allowMobile = allowMobile;
        }
    }

    /**
     * Each LoadRequest posted here replaces the active course query; switchMap stops observing the
     * previous repository source.
     */
    private final MutableLiveData loadTrigger = new MutableLiveData<>();

    public final LiveData courseCards = Transformations.switchMap(loadTrigger, new Function
            <LoadRequest, LiveData<List<Course>>>() {
        @Override
        public LiveData<List<Course>> apply(LoadRequest request) {
            // Without a lecture filter the query uses the CourseFilter and page; with one it uses
            // the lecture filter plus the CourseFilter's query string, so filter must be non-null
            // in both branches.
            LiveData<List<Course>> data = request.lectureFilter == null ?
                    repository.getCourses(request.filter, request.page) :
                    repository.getFilteredCourses(request.lectureFilter, request.filter.getQuery(), request.page);
            return Transformations.map(data, new Function<List<Course>, List<Course>>() {
                @Override
                public List<Course> apply(List<Course> courses) {
                    // Refresh the paused flag of downloads that still have an active transfer
                    for (Course course : courses) {
                        List<Lecture> lectures = course.getLectures();
                        for (Lecture l : lectures) {
                            LectureDownload download = l.getDownload();
                            // Only downloads whose transfer id S3Downloader still knows get their
                            // paused flag overwritten; the Course objects are changed in place and
                            // the others keep the stored value.
                            if (offlineManager.hasTransfer(download.getTransferId())) {
                                download.setPaused(offlineManager.isPaused(download.getTransferId()));
                            }
                        }
                    }
                    return courses;
                }
            });
        }
    });

    /**
     * Bundles the three query arguments so one value can drive switchMap.
     */
    class LoadRequest {
        final CourseFilter filter;
        final LectureFilter lectureFilter;
        final long page;

        LoadRequest(CourseFilter filter, LectureFilter lectureFilter, long page) {
            this.filter = filter;
            this.lectureFilter = lectureFilter;
            this.page = page;
        }
    }

    /**
     * Uses postValue, so it may be called from any thread; two calls before the main thread
     * dispatches deliver only the second request.
     */
    public void loadCards(CourseFilter filter, LectureFilter lectureFilter, long page) {
        loadTrigger.postValue(new LoadRequest(filter, lectureFilter, page));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // All listeners are removed from the singletons so they stop posting into this ViewModel
        // once it is cleared.
        downloadManager.removeListener(progressListener);
        for (CourseCardListener.ProgressListener l : scormListeners) downloadManager.removeListener(l);
        downloadQueue.removeListener(queueListener);
    }

    public void removeLecture(Lecture lecture) {
        // Only pauses the transfer; the lecture and download rows stay in the database, unlike
        // deleteLecture.
        offlineManager.pause(lecture.getDownload().getTransferId());
    }

    public void refresh() {
        // While the queue runs this returns at once, so settings changed through updateSettings
        // reach the queue only on a later refresh. setValue below must run on the main thread.
        if (downloadQueue.isRunning()) return;

        ((MutableLiveData) stateData).setValue(new DownloadState(
                0,
                wifiOnly,
                allowMobile
        ));

        // Only the second argument varies, taking wifiOnly; the first and third are fixed.
        downloadQueue.start(
                false,
                wifiOnly,
                true
        );
    }

    public void updateSettings(boolean wifiOnly, boolean allowMobile) {
        this.wifiOnly = wifiOnly;
        this.allowMobile = allowMobile;
        refresh();
    }

    public void deleteLecture(Lecture lecture) {
        repository.deleteLecture(lecture);
    }

    public void downloadCourse(Course course) {
        List<Lecture> lectures = course.getLectures();
        for (Lecture l : lectures) {
            // Lectures at progress 100 or locked are skipped; a failed one at -1 is below 100 and
            // is downloaded again. A type of exactly "scorm" first asks the server for package
            // info.
            if (l.getDownload().getProgress() < 100 && !l.isLocked())
                if (l.getType().equals("scorm")) downloadScorm(course, l);
                else downloadLecture(course, l);
        }
    }

    public void downloadLecture(Course course, Lecture lecture) {
        LectureDownload download = lecture.getDownload();
        // Registers the key and bucket with the shared listener, then persists course, lecture and
        // download before any background work reads them.
        downloadManager.addDownload(download.getFileKey(), download.getBucket());
        repository.saveCourse(course, true);
        repository.saveLecture(lecture);
        repository.saveDownload(download);

        // Each subtitle is fetched by its own task, independently of the main file and of the
        // others.
        if (lecture.getSubtitleCount() > 0) {
            for (Subtitle subtitle : lecture.getSubtitles()) {
                new SubtitleDownloadTask(subtitle).execute();
            }
        }

        // Passes progressListener, so a finished copy found for another user is reported right
        // away.
        new OfflineStatusTask(lecture.getId(), lecture.getUserId(), progressListener).execute();
    }

    public void downloadScorm(Course course, Lecture lecture) {
        new ScormInfoTask(course, lecture).execute();
    }

    /**
     * Static, so it opens its own DAO and downloader instead of using the ViewModel's fields.
     */
    private static class OfflineStatusTask extends AsyncTask<Void, Void, Void> {

        private final long lectureId;
        private final long userId;
        private final CourseCardListener.ProgressListener listener;

        OfflineStatusTask(long lectureId, long userId, CourseCardListener.ProgressListener listener) {
            this.lectureId = lectureId;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OfflineDao dao = Database_Offline.getInstance(Application_Pelviria.getInstance()).offlineDao();
            S3Downloader downloads = S3Downloader.getInstance();
            // Queried by lecture id alone, without the user id, so rows belonging to other users
            // are included.
            List<LectureDownload> dl = dao.getDownloadsForLecture(lectureId);
            // Loaded only to read the lecture type for the scorm flag when a new transfer is
            // started.
            Lecture lecture = dao.getLecture(lectureId, userId);
            LectureDownload download;

            if (!dl.isEmpty()) {
                // A finished download of this lecture already exists: reuse it for this user
                for (LectureDownload d : dl) {
                    if (d.getProgress() == 100) {
                        // This reports the file key of the finished download, d.
                        if (listener != null) listener.onProgress(d.getFileKey(), userId);
                        download = LectureDownload.copyForUser(d, userId);
                        dao.updateDownload(download);
                        return null;
                    }
                }
            }

            // Falls back to this user's own rows and takes the first one.
            dl = dao.getDownloads(Collections.singletonList(lectureId), userId);

            if (!dl.isEmpty()) {
                download = dl.get(0);
                // Tries to resume the stored transfer; if S3Downloader reports it cannot, a new
                // transfer starts from offset 0 and its id replaces the stored one.
                if (!downloads.resume(download.getTransferId())) {
                    download.setTransferId(downloads.downloadFromBucket(
                            download.getBucket(),
                            download.getFileKey(),
                            download.getFilePath(), 0,
                            lecture.getType().equals("scorm")
                    ));
                    dao.updateDownload(download);
                }
            }

            return null;
        }
    }

    /**
     * Inner class so onPostExecute can reach the ViewModel's repository.
     */
    private class SubtitleDownloadTask extends AsyncTask<String, Void, String> {

        private Subtitle subtitle;

        SubtitleDownloadTask(Subtitle subtitle) {
            this.subtitle = subtitle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "https://" + subtitle.getHost() + "/" + subtitle.getPath();
                // Paths ending ".vtt" keep that extension and any other path is saved as ".srt";
                // for example subtitle id 7 with path "a/b.txt" becomes "7.srt" in the private
                // video-subtitles directory.
                String ext = subtitle.getPath().endsWith(".vtt") ? ".vtt" : ".srt";

                return HttpHelper.INSTANCE.downloadBinary(Application_Pelviria.getInstance(), url, Application_Pelviria.getInstance().getDir("video-subtitles", Context.MODE_PRIVATE).getAbsolutePath() + "/" + (subtitle.getId() + ext));
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The local path is written only after a successful download, leaving the subtitle row
            // untouched otherwise.
            if (result != null) {
                subtitle.setLocalPath(result);
                repository.updateSubtitle(subtitle);
            }
        }
    }

    private class ScormInfoTask extends AsyncTask<Void, Void, String> {

        private final Lecture lecture;
        private final Course course;

        ScormInfoTask(Course course, Lecture lecture) {
            this.lecture = lecture;
            this.course = course;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Asks the server for the package's file key and SCORM identifiers for this lecture
            // and course.
            String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_scorm_download_info&lectureId=" + lecture.getId() + "&courseId=" + course.getId();
            return HttpHelper.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String jsonStringResponse) {
            super.onPostExecute(jsonStringResponse);

            // When parseResponse returns null the task stops here, so nothing is saved or
            // registered.
            if (AppUtils.parseResponse(jsonStringResponse) == null) {
                return;
            }

            AppUtils.log("SCORM RESULT: " + jsonStringResponse);
            // A fresh download record replaces whatever the lecture held; its file path is derived
            // from the lecture id with a ".zip" extension.
            LectureDownload scormDownload = new LectureDownload();
            scormDownload.setLectureId(lecture.getId());
            scormDownload.setUserId(lecture.getUserId());
            scormDownload.setProgress(0);
            scormDownload.setFilePath(LectureDownload.buildFilePath(lecture.getId(), ".zip"));

            try {
                JSONObject jsonObject = new JSONObject(jsonStringResponse);
                // A non-empty "error" value marks progress -1, yet the record is still filled in,
                // saved and registered below.
                if (!jsonObject.optString("error", "").equalsIgnoreCase("")) {
                    scormDownload.setProgress(-1);
                }

                // Missing keys become empty strings rather than failing the parse.
                scormDownload.setFileKey(jsonObject.optString("fileKey", ""));
                scormDownload.setBytesDownloaded(0L);
                lecture.setRegistrationId(jsonObject.optString("registrationId", ""));
                lecture.setPackageId(jsonObject.optString("packageId", ""));

            } catch (JSONException e) {
                // On malformed JSON the method returns before lecture.setDownload, so no record is
                // saved or registered.
                scormDownload.setProgress(-1);
                AppUtils.logException(e);
                return;
            }

            lecture.setDownload(scormDownload);

            // Once the SCORM package is downloaded, unzip it and fetch the player
            final CourseCardListener.ProgressListener scormListener = new CourseCardListener.ProgressListener() {
                @Override
                public void onProgress(final String lectureId, long userId) {
                    ((MutableLiveData) progressData).postValue(lectureId);
                    if (lectureId.equalsIgnoreCase(lecture.getDownload().getFileKey())) {
                        repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), 40);
                        new UnzipTask(lectureId, lecture, course).execute();
                    }
                }
            };

            // A new download of the package is unzipped again, after a deletion or a failure.
            if (unzippingIds != null) unzippingIds.remove(scormDownload.getFileKey());
            scormListeners.add(scormListener);
            downloadManager.addListener(scormListener);
            downloadManager.addDownload(scormDownload.getFileKey(), scormDownload.getBucket());
            repository.saveCourse(course, true);
            repository.saveLecture(lecture);
            repository.saveDownload(scormDownload);

            // Receives scormListener, so a finished copy from another user goes straight to
            // unzipping.
            new OfflineStatusTask(lecture.getId(), lecture.getUserId(), scormListener).execute();
        }
    }

    /**
     * Inner class, since it shares unzippingIds and the repository with the ViewModel.
     */
    private class UnzipTask extends AsyncTask<Void, Void, Void> {

        private String folderName;
        private String zipName;
        private final String zipPath;
        private final Lecture lecture;
        private final Course course;

        UnzipTask(String zipPath, Lecture lecture, Course course) {
            this.zipPath = zipPath;
            this.lecture = lecture;
            this.course = course;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Skip packages that are already being unzipped
            if (unzippingIds == null) unzippingIds = new ArrayList<>();
            // zipPath is the reported file key and serves only as this duplicate check; a second
            // notification for a key already unzipping does nothing.
            if (unzippingIds.contains(zipPath)) return null;
            else unzippingIds.add(zipPath);
            AppUtils.log("SCORM: unzip started");

            // The archive location comes from the lecture's download record, not from zipPath.
            String zipDir = lecture.getDownload().getFilePath();
            File zipDirFile = new File(zipDir);
            AppUtils.log("SCORM: can write on download directory:" + zipDirFile.canWrite());

            String[] split = zipDir.split("/");
            zipName = split[split.length - 1];
            String targetPath = Application_Pelviria.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            File targetDir = new File(targetPath);

            // Every ".zip" occurrence is removed; for example ".../123.zip" becomes "123",
            // unpacked into offline-content/123/.
            folderName = zipName.replace(".zip", "");

            try {
                // On success the archive is deleted and the player is fetched into the package's
                // "course" subfolder; an unzip that returns false or throws sets progress -1.
                if (FilePickerUtils.unzip(zipDir, targetPath + folderName + "/")) {
                    FilePickerUtils.deleteFile(zipDir);
                    new ScormPlayerTask(lecture, targetPath + folderName + "/course/", course).execute();
                } else {
                    repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
                }

            } catch (Exception ex) {
                AppUtils.logException(ex);

                repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Static, using the static repository to record failures.
     */
    private static class ScormPlayerTask extends AsyncTask<String, Void, String> {

        private String directory;
        private Course course;
        private Lecture lecture;

        ScormPlayerTask(Lecture lecture, String directory, Course course) {
            this.lecture = lecture;
            this.directory = directory;
            this.course = course;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_player_zip&lectureId=" + lecture.getId() + "&courseId=" + course.getId();
                String file = HttpHelper.INSTANCE.downloadBinaryScormPlayer(url, directory, "ScormPlayer.zip");
                // A null or empty path from the helper counts as failure; only
                // NullPointerException is caught here.
                return file != null && !file.equalsIgnoreCase("") ? file : null;
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task marks the download failed, the same as a failed fetch.
            repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
                return;
            }
            try {
                // The player archive unpacks into the same course folder; on success the
                // configuration step follows.
                if (FilePickerUtils.unzip(result, directory)) {
                    new ScormConfigTask(lecture, directory, course).execute();
                } else {
                    repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
                }

                // The player archive is deleted whether or not unzipping succeeded.
                FilePickerUtils.deleteFile(result);

            } catch (Exception ex) {
                AppUtils.logException(ex);
                AppUtils.log("Something went wrong unzipping the RusticiPlayerFiles");

                repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
                FilePickerUtils.deleteFile(result);
            }
        }
    }

    /**
     * Final step; reaching progress 100 depends on configuration.js being written.
     */
    public static class ScormConfigTask extends AsyncTask<String, Void, String> {

        private String directory;
        private Course course;
        private Lecture lecture;

        ScormConfigTask(Lecture lecture, String directory, Course course) {
            this.lecture = lecture;
            this.directory = directory;
            this.course = course;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_scorm_configuration&lectureId=" + lecture.getId() + "&courseId=" + course.getId();
                String file = HttpHelper.INSTANCE.downloadBinaryPlayerConfiguration(url, directory, "configuration.js");
                // As with the player, an empty or null path is treated as failure.
                return file != null && !file.equalsIgnoreCase("") ? file : null;
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), -1);
                return;
            }

            // Progress 100 is written before the cleanup below, so a failure there is only logged
            // and does not undo completion.
            repository.updateProgress(lecture.getDownload().getFileKey(), lecture.getUserId(), 100);

            try {
                // Any existing pelviriaExpiration.txt in the course folder is removed.
                File expirationFile = new File(directory + "/pelviriaExpiration.txt");
                if (expirationFile.exists()) {
                    expirationFile.delete();
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
    }
}
