/*
 * Creates and opens offline.db at schema version 1 through one shared helper, and hands out
 * OfflineDao objects over its writable connection. onCreate runs only when the file does not exist
 * yet and builds all five tables.
 */
package core.schoox.db.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import offlinedata.OfflineDao;

/**
 * The database of what the user keeps for offline use.
 */
public class Database_Offline extends SQLiteOpenHelper {

    /**
     * Built with the application context, so the helper does not hold on to an activity.
     */
    private static Database_Offline instance;

    private Database_Offline(Context context) {
        super(context, "offline.db", null, 1);
    }

    /**
     * Synchronized, so two threads calling at once cannot build two helpers.
     */
    public static synchronized Database_Offline getInstance(Context context) {
        if (instance == null) {
            instance = new Database_Offline(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One download row per lecture and user; paused and bytes_downloaded start at 0.
        db.execSQL("CREATE TABLE downloads (lecture_id INTEGER, user_id INTEGER, file_key TEXT, file_path TEXT, transfer_id INTEGER, progress INTEGER,"
                + " bucket TEXT, paused INTEGER DEFAULT 0, bytes_downloaded INTEGER DEFAULT 0, UNIQUE (lecture_id, user_id))");
        db.execSQL("CREATE TABLE courses (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE lectures (id INTEGER, user_id INTEGER, course_id INTEGER, type TEXT, locked INTEGER,"
                + " registration_id TEXT, package_id TEXT, UNIQUE (id, user_id))");
        db.execSQL("CREATE TABLE subtitles (id INTEGER PRIMARY KEY, lecture_id INTEGER, host TEXT, path TEXT, local_path TEXT)");
        db.execSQL("CREATE TABLE requests (url TEXT, post INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns a new OfflineDao on each call; the first call creates or opens the database file.
     */
    public OfflineDao offlineDao() {
        return new OfflineDao(getWritableDatabase());
    }
}
