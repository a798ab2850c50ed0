package app.download;

import android.content.Context;

import app.model.PackVersion;
import app.storage.PackDb;
import app.storage.PackRegistry;

import java.util.ArrayList;

/** The language-pack download queue kept in PackDb: what to fetch next and what is done. */
public class PackManager {
    private static PackManager instance;
    private final Context context;

    private PackManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PackManager getInstance(Context context) {
        if (instance == null) {
            instance = new PackManager(context);
        }
        return instance;
    }

    public static PackManager get(Context context) {
        return getInstance(context);
    }

    /** The pack offered when a download asks for none: the first registered one. */
    public String getDefaultPackId() {
        return PackRegistry.packs.isEmpty() ? "" : PackRegistry.packs.keySet().iterator().next();
    }

    /** Name of the next queued pack, or "" when the queue is empty. */
    public String nextPackName() {
        ArrayList<String[]> queued = queued();
        return queued.isEmpty() ? "" : queued.get(0)[0];
    }

    /** The next queued pack with its stored version, or null when the queue is empty. */
    public PackVersion nextUpdate() {
        ArrayList<String[]> queued = queued();
        return queued.isEmpty() ? null : new PackVersion(queued.get(0)[0], queued.get(0)[1]);
    }

    /** Takes an extracted pack out of the queue. */
    public void removePack(String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        PackDb db = new PackDb(context);
        db.open(context);
        db.dequeue(name);
        db.close(context);
    }

    private ArrayList<String[]> queued() {
        PackDb db = new PackDb(context);
        db.open(context);
        ArrayList<String[]> list = db.queued();
        db.close(context);
        return list;
    }
}
