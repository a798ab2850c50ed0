package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the content database country_guide.db at an absolute path. Its tables come with the
 * bundled zip (src/main/sql/content.sql), so nothing is created here; opening a missing file
 * makes an empty database, which SplashScreen then replaces with the extracted one.
 */
public class CountryGuideDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public CountryGuideDbHelper(Context context, String path) {
        super(context, path, null, VERSION);
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
