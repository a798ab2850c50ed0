package app.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * State of the image packs in user.db: a pack whose images were extracted is listed in
 * downloaded_packs, and DataManager.getImagePacks() reports it as downloaded.
 */
public class DbHelper {
    private static DbHelper instance;

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    public void markImagePackDownloaded(String dbName) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DataManager.userDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS downloaded_packs (db_name TEXT PRIMARY KEY)");
            db.execSQL("INSERT OR IGNORE INTO downloaded_packs (db_name) VALUES (?)", new Object[]{dbName});
        } finally {
            db.close();
        }
    }
}
