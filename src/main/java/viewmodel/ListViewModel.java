/*
 * Loads one item's reviews from Firestore for the detail screen and hands them to the screen as
 * LiveData. getUserReviews builds the document path from two parts: the collection that
 * getCollection picks for the detail view type, and a node made of the lower-cased table name and
 * the term id. It then queries user_list ordered by timestamp. When the query completes, each
 * document becomes a UserReview, and the whole list is set once on the returned LiveData.
 */
package viewmodel;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import model.UserReview;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reviews other users left on one item, read from Firestore
 * user_contribution/{collection}/entity_collection/{table_lower}_{id}/user_list, newest first.
 * The signed-in user's own review (user_id equal to userKey, ignoring case) is left out, because
 * the detail screen shows it in its own card. A failed read posts an empty list.
 */
public class ListViewModel extends ViewModel {

    /**
     * Refers to the LiveData of the latest getUserReviews call; each call replaces it, while an
     * earlier caller keeps observing its own instance.
     */
    private MutableLiveData userReviews;

    public LiveData getUserReviews(int termId, final String userKey, String detailViewType, String tableName) {
        final MutableLiveData data = new MutableLiveData();
        userReviews = data;
        // e.g. table "Recipes" and term 12 give the node "recipes_12"
        String entityNode = tableName.toLowerCase() + "_" + termId;
        FirebaseFirestore.getInstance().collection("user_contribution")
                .document(getCollection(detailViewType, tableName))
                .collection("entity_collection")
                .document(entityNode)
                .collection("user_list")
                .orderBy("entity_rate_timeStamp", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A new list is made for every completion; the else branch adds nothing to
                        // it.
                        ArrayList reviews = new ArrayList();
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map values = document.getData();
                                String userId = (String) values.get("user_id");
                                // The comparison ignores case. A null userKey skips no one, and a
                                // document without user_id never matches, because
                                // equalsIgnoreCase(null) is false.
                                if (userKey != null && userKey.equalsIgnoreCase(userId)) {
                                    continue;
                                }
                                Object imageUrl = values.get("user_image_url");
                                // A missing or empty user_image_url gives a null Uri, so that
                                // review has no photo; any other value, whatever its type, is
                                // parsed from String.valueOf.
                                Uri photoUrl = imageUrl == null || String.valueOf(imageUrl).length() == 0
                                        ? null : Uri.parse(String.valueOf(imageUrl));
                                // entity_rating goes through String.valueOf because it can be
                                // stored as a number; a missing rating becomes the text "null".
                                // The other fields are cast and stay null when absent.
                                reviews.add(new UserReview((String) values.get("user_name"), photoUrl,
                                        String.valueOf(values.get("entity_rating")),
                                        (String) values.get("entity_feedback"),
                                        (String) values.get("entity_rate_timeStamp")));
                            }
                        } else {
                            System.out.println("ListViewModel : user reviews : task unsuccessful");
                        }
                        // setValue needs the main thread, which is where Firestore delivers
                        // completion listeners by default.
                        data.setValue(reviews);
                    }
                });
        return userReviews;
    }

    /**
     * The Firestore collection of a detail view type, as UserFeedbackActivity files reviews:
     * food_view gives "food", a list_view table "Celebrity_Cells" gives "people".
     */
    private static String getCollection(String detailViewType, String tableName) {
        // A null type falls back to places, the same collection the default branch gives.
        if (detailViewType == null) {
            return "places";
        }
        switch (detailViewType) {
            case "language_view":
                return "language";
            case "food_view":
                return "food";
            case "route_view":
                return "route";
            case "list_view":
                // Only Celebrity_Cells is renamed; any other list_view table is used lower-cased,
                // e.g. "Movies" gives "movies".
                if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
                    return "people";
                }
                return tableName.toLowerCase();
            default:
                return "places";
        }
    }
}
