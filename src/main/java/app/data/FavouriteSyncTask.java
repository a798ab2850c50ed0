package app.data;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;

import app.callbacks.FavouriteSyncCallback;
import config.AppConfig;

/**
 * Stores the favourites read from one Firestore favourite_collection in the local database. It runs
 * on a worker thread, one task per collection. Each document holds entity_id, entity_name,
 * entity_tableName and entity_image (as written by the detail screens). The task for the last
 * collection marks the EduBank as synced and reports to the callback on the main thread.
 */
class FavouriteSyncTask implements Runnable {

    private final Task task;
    private final SharedPreferences prefs;
    private final int position;
    private final ArrayList collections;
    private final FavouriteSyncCallback callback;

    FavouriteSyncTask(Task task, SharedPreferences prefs, int position, ArrayList collections,
                      FavouriteSyncCallback callback) {
        this.task = task;
        this.prefs = prefs;
        this.position = position;
        this.collections = collections;
        this.callback = callback;
    }

    /**
     * The detail view type each collection's favourites were saved with.
     */
    private static String getViewType(String collection) {
        switch (collection) {
            case "places":
                return "map_view";
            case "food":
                return "food_view";
            case "route":
                return "route_view";
            case "language":
                return "language_view";
            default:
                // movie, animal, flora, Celebrity_Cells and cc
                return "list_view";
        }
    }

    @Override
    public void run() {
        String collection = (String) collections.get(position);
        String viewType = getViewType(collection);
        System.out.println("Syncc checkk : FavouriteSyncTask : " + collection);
        try {
            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                try {
                    Map data = document.getData();
                    Object entityId = data.get("entity_id");
                    String entityName = data.get("entity_name") == null ? "" : String.valueOf(data.get("entity_name"));
                    // the store keeps the table name in lower case; the local favourites use the
                    // content table's own spelling
                    String tableName = String.valueOf(data.get("entity_tableName"));
                    if (DataManager.getInstance().getTableName(tableName) != null) {
                        tableName = DataManager.getInstance().getTableName(tableName);
                    }
                    String imageName = data.get("entity_image") == null ? "" : String.valueOf(data.get("entity_image"));
                    if (entityId == null) {
                        continue;
                    }
                    DataManager dataManager = new DataManager(true);
                    if (viewType.equals("language_view")) {
                        // Words are keyed by the word itself; entity_name holds its rendering. The
                        // sync files a local favourite word under its number in ld_word.
                        String word = entityId instanceof Number
                                ? DataManager.getInstance().getWordEntityName(((Number) entityId).intValue())
                                : String.valueOf(entityId);
                        dataManager.deleteFavourite(word, "ld_word");
                        new DataManager(true).insertFavourite(word, entityName, "NoImage", "ld_word",
                                DataManager.getInstance().getLabel("ld_word"), viewType, 1);
                    } else {
                        int id = Integer.parseInt(String.valueOf(entityId));
                        if (!dataManager.isFavourite(id, tableName)) {
                            new DataManager(true).addFavourite(id, entityName, imageName, tableName,
                                    DataManager.getInstance().getTableCategory(tableName), viewType, 1);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With placesOnly only the first collection is read, so it is also the last.
        if (position >= collections.size() - 1 || AppConfig.placesOnly) {
            prefs.edit().putBoolean("firebase_edubank_synced", true).apply();
            AppConstants.firebaseEdubankSynced = true;
            AppConstants.edubankSynced = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            });
        }
    }
}
