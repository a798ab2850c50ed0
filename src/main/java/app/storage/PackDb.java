package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Local store of the language packs: the version of each pack on the device and whether it waits
 * in the download queue. A pack is queued by addPack (version "0.0" until the server names one),
 * gets its version when the server hands out the download key, and leaves the queue when its
 * archive has been extracted (PackManager.removePack).
 */
public class PackDb {
    private static final String DB_NAME = "packs.db";
    private final Helper helper;
    private SQLiteDatabase db;

    public PackDb(Context context) {
        helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void open(Context context) {
        db = helper.getWritableDatabase();
    }

    public void release(Context context) {
        close(context);
    }

    public void close(Context context) {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = helper.getWritableDatabase();
        }
        return db;
    }

    /** Queues a pack for download, keeping the version it already has. */
    public void addPack(String name, String version) {
        if (hasPack(name)) {
            db().execSQL("UPDATE packs SET queued = 1 WHERE name = ?", new Object[]{lower(name)});
        } else {
            ContentValues values = new ContentValues();
            values.put("name", lower(name));
            values.put("version", version);
            values.put("queued", 1);
            db().insert("packs", null, values);
        }
    }

    public boolean hasPack(String name) {
        try (Cursor c = db().rawQuery("SELECT 1 FROM packs WHERE name = ?", new String[]{lower(name)})) {
            return c.moveToFirst();
        }
    }

    public String getVersion(String name) {
        try (Cursor c = db().rawQuery("SELECT version FROM packs WHERE name = ?", new String[]{lower(name)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void insertVersion(String name, String version) {
        ContentValues values = new ContentValues();
        values.put("name", lower(name));
        values.put("version", version);
        values.put("queued", 1);
        db().insert("packs", null, values);
    }

    public void updateVersion(String name, String version) {
        db().execSQL("UPDATE packs SET version = ? WHERE name = ?", new Object[]{version, lower(name)});
    }

    /** Takes a pack out of the download queue. */
    public void dequeue(String name) {
        db().execSQL("UPDATE packs SET queued = 0 WHERE name = ?", new Object[]{lower(name)});
    }

    /** Queued packs, oldest first, as {name, version}. */
    public ArrayList<String[]> queued() {
        ArrayList<String[]> list = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT name, version FROM packs WHERE queued = 1 ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return list;
    }

    private static String lower(String name) {
        return name == null ? null : name.toLowerCase();
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE packs (name TEXT PRIMARY KEY, version TEXT, queued INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
