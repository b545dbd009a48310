package offlinedata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the offline database's tables.
 */
public class OfflineDao {

    private final SQLiteDatabase db;

    public OfflineDao(SQLiteDatabase db) {
        this.db = db;
    }

    /** The file keys of the user's downloads. */
    public List<String> getDownloadKeys(long userId) {
        List<String> keys = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT file_key FROM downloads WHERE user_id = ?", new String[]{String.valueOf(userId)})) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    /** The local paths of all downloaded files. */
    public List<String> getFilePaths() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT file_path FROM downloads", null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** Queues a request that failed, to be sent again later. */
    public void saveRequest(String url, boolean post) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("post", post ? 1 : 0);
        db.insert("requests", null, values);
    }

    /** Every user's download of the lecture. */
    public List<LectureDownload> getDownloadsForLecture(long lectureId) {
        return readDownloads("SELECT * FROM downloads WHERE lecture_id = ?", new String[]{String.valueOf(lectureId)});
    }

    /** The user's downloads of the lectures. */
    public List<LectureDownload> getDownloads(List<Long> lectureIds, long userId) {
        StringBuilder marks = new StringBuilder();
        String[] args = new String[lectureIds.size() + 1];
        for (int i = 0; i < lectureIds.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(lectureIds.get(i));
        }
        args[lectureIds.size()] = String.valueOf(userId);
        return readDownloads("SELECT * FROM downloads WHERE lecture_id IN (" + marks + ") AND user_id = ?", args);
    }

    /** Saves the download, replacing the user's earlier record of the lecture. */
    public void updateDownload(LectureDownload download) {
        ContentValues values = new ContentValues();
        values.put("lecture_id", download.getLectureId());
        values.put("user_id", download.getUserId());
        values.put("file_key", download.getFileKey());
        values.put("bucket", download.getBucket());
        values.put("file_path", download.getFilePath());
        values.put("transfer_id", download.getTransferId());
        values.put("progress", download.getProgress());
        values.put("paused", download.isPaused() ? 1 : 0);
        values.put("bytes_downloaded", download.getBytesDownloaded());
        db.insertWithOnConflict("downloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sets the progress of the user's downloads of the file. */
    public void updateProgress(String fileKey, long userId, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        db.update("downloads", values, "file_key = ? AND user_id = ?", new String[]{fileKey, String.valueOf(userId)});
    }

    /** The lecture as the user keeps it, with its download and subtitles; null when not kept. */
    public Lecture getLecture(long lectureId, long userId) {
        List<Lecture> lectures = readLectures("SELECT * FROM lectures WHERE id = ? AND user_id = ?",
                new String[]{String.valueOf(lectureId), String.valueOf(userId)});
        return lectures.isEmpty() ? null : lectures.get(0);
    }

    /** The lectures of the course that the user keeps. */
    public List<Lecture> getLectures(long courseId, long userId) {
        return readLectures("SELECT * FROM lectures WHERE course_id = ? AND user_id = ? ORDER BY id",
                new String[]{String.valueOf(courseId), String.valueOf(userId)});
    }

    /** The ids of the courses that the user keeps lectures of, one page; courseId -1 for any course. */
    public List<Long> getCourseIds(long userId, long courseId, int limit, long offset) {
        List<Long> ids = new ArrayList<>();
        String sql = "SELECT id FROM courses WHERE id IN (SELECT course_id FROM lectures WHERE user_id = ?)"
                + (courseId == -1 ? "" : " AND id = ?") + " ORDER BY id LIMIT ? OFFSET ?";
        String[] args = courseId == -1
                ? new String[]{String.valueOf(userId), String.valueOf(limit), String.valueOf(offset)}
                : new String[]{String.valueOf(userId), String.valueOf(courseId), String.valueOf(limit), String.valueOf(offset)};
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public void insertCourse(long courseId, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("id", courseId);
        db.insertWithOnConflict("courses", null, values, replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Saves the lecture for its user, with its subtitles. */
    public void insertLecture(Lecture lecture) {
        ContentValues values = new ContentValues();
        values.put("id", lecture.getId());
        values.put("user_id", lecture.getUserId());
        values.put("course_id", lecture.getCourseId());
        values.put("type", lecture.getType());
        values.put("locked", lecture.isLocked() ? 1 : 0);
        values.put("registration_id", lecture.getRegistrationId());
        values.put("package_id", lecture.getPackageId());
        db.insertWithOnConflict("lectures", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        for (Subtitle subtitle : lecture.getSubtitles()) {
            updateSubtitle(subtitle);
        }
    }

    public void updateSubtitle(Subtitle subtitle) {
        ContentValues values = new ContentValues();
        values.put("id", subtitle.getId());
        values.put("lecture_id", subtitle.getLectureId());
        values.put("host", subtitle.getHost());
        values.put("path", subtitle.getPath());
        values.put("local_path", subtitle.getLocalPath());
        db.insertWithOnConflict("subtitles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Removes the user's lecture and download records. */
    public void deleteLecture(long lectureId, long userId) {
        String[] args = {String.valueOf(lectureId), String.valueOf(userId)};
        db.delete("downloads", "lecture_id = ? AND user_id = ?", args);
        db.delete("lectures", "id = ? AND user_id = ?", args);
    }

    private List<LectureDownload> readDownloads(String sql, String[] args) {
        List<LectureDownload> downloads = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                LectureDownload download = new LectureDownload(cursor.getLong(cursor.getColumnIndexOrThrow("lecture_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("user_id")), cursor.getString(cursor.getColumnIndexOrThrow("file_key")),
                        cursor.getString(cursor.getColumnIndexOrThrow("bucket")), cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
                download.setTransferId(cursor.getInt(cursor.getColumnIndexOrThrow("transfer_id")));
                download.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")));
                download.setPaused(cursor.getInt(cursor.getColumnIndexOrThrow("paused")) == 1);
                download.setBytesDownloaded(cursor.getLong(cursor.getColumnIndexOrThrow("bytes_downloaded")));
                downloads.add(download);
            }
        }
        return downloads;
    }

    private List<Lecture> readLectures(String sql, String[] args) {
        List<Lecture> lectures = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
                List<LectureDownload> downloads = getDownloads(Collections.singletonList(id), userId);
                Lecture lecture = new Lecture(id, cursor.getLong(cursor.getColumnIndexOrThrow("course_id")), userId,
                        cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getInt(cursor.getColumnIndexOrThrow("locked")) == 1,
                        downloads.isEmpty() ? new LectureDownload(id, userId, null, null, null) : downloads.get(0), readSubtitles(id));
                lecture.setRegistrationId(cursor.getString(cursor.getColumnIndexOrThrow("registration_id")));
                lecture.setPackageId(cursor.getString(cursor.getColumnIndexOrThrow("package_id")));
                lectures.add(lecture);
            }
        }
        return lectures;
    }

    private List<Subtitle> readSubtitles(long lectureId) {
        List<Subtitle> subtitles = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT id, host, path, local_path FROM subtitles WHERE lecture_id = ?", new String[]{String.valueOf(lectureId)})) {
            while (cursor.moveToNext()) {
                Subtitle subtitle = new Subtitle(cursor.getLong(0), lectureId, cursor.getString(1), cursor.getString(2));
                subtitle.setLocalPath(cursor.getString(3));
                subtitles.add(subtitle);
            }
        }
        return subtitles;
    }
}
