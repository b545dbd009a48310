package offlinedata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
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
}
