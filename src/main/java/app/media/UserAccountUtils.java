/*
 * Wraps Firebase Authentication and Firestore for the current user: identity lookups, account
 * deletion, delete-status flags and per-app purchase records. Every Firestore path here hangs off
 * user_detail/<uid>. Flag fields on that document mark deletion, and its inapp_details
 * subcollection holds one document per purchased product, named "travel_" + app name + "_" +
 * product id and tagged with app_name. storeInAppDetails writes those records and loadInAppDetails
 * reads back their document ids, which AppUtils.checkPremiumBenefit matches against the same
 * naming. Operations are asynchronous; results arrive through the private on* handlers, which
 * forward to the caller's callback.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.russia.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.AccountCallback;
import callbacks.DeleteStatusCallback;
import app.callback.InAppDetailsCallback;
import model.InAppDetailRecord;
import model.PurchaseRecord;

public abstract class UserAccountUtils {
    /**
     * Deletes the Firebase Auth user; a user must be signed in, as currentUser() is dereferenced.
     * The outcome goes to onAccountDeleted.
     */
    public static void deleteAccount(AccountCallback callback) {
        currentUser().delete().addOnCompleteListener(task -> onAccountDeleted(callback, task));
    }

    public static FirebaseUser currentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Null when nobody is signed in; isLoggedIn and the Firestore document paths build on this
     * uid.
     */
    public static String getUserId() {
        FirebaseUser user = currentUser();
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    /**
     * Picks the first non-empty value of display name, email and phone number. An anonymous user
     * with none of them gets the guest sign-in string; no user, or a full account with none of
     * them, gets null.
     */
    public static String getUserDisplayName(Context context) {
        FirebaseUser user = currentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getDisplayName())) {
                return user.getDisplayName();
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                return user.getEmail();
            }
            if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                return user.getPhoneNumber();
            }
            if (user.isAnonymous()) {
                return context.getResources().getString(R.string.sign_in_guest_text);
            }
        }
        return null;
    }

    /**
     * Reads the inapp_details documents whose app_name field equals app_name. With no signed-in
     * user it fails at once, and the callback must be non-null on that path.
     */
    public static void loadInAppDetails(String app_name, InAppDetailsCallback callback) {
        FirebaseFirestore mFireStoreDb = FirebaseFirestore.getInstance();
        FirebaseUser user = currentUser();
        if (user != null) {
            mFireStoreDb.collection("user_detail")
                    .document(user.getUid())
                    .collection("inapp_details")
                    .whereEqualTo("app_name", app_name)
                    .get()
                    .addOnCompleteListener(task -> onInAppDetailsLoaded(callback, task));
        } else callback.onFailure();
    }

    /**
     * False when nobody is signed in, as well as for a full account.
     */
    public static boolean isAnonymousUser() {
        return currentUser() != null && currentUser().isAnonymous();
    }

    /**
     * True for any signed-in user, anonymous ones included.
     */
    public static boolean isLoggedIn() {
        String userId = getUserId();
        return userId != null && !userId.isEmpty();
    }

    /**
     * Reads user_detail/<uid> and reports whether user_account_delete_status is 1; the path is
     * built from getUserId, so a signed-in user is expected.
     */
    public static void checkDeleteStatus(DeleteStatusCallback deleteStatusCallback) {
        FirebaseFirestore mFireStoreDb = FirebaseFirestore.getInstance();
        mFireStoreDb.collection("user_detail")
                .document(UserAccountUtils.getUserId())
                .get()
                .addOnCompleteListener(task -> onDeleteStatusChecked(deleteStatusCallback, task));
    }

    private static void onAccountDeleted(AccountCallback callback, Task<Void> task) {
        if (task.isSuccessful()) {
            System.out.println("User account deleted from Auth.");
            if (callback != null) callback.onSuccess();
        } else {
            System.out.println("User account delete from Auth: FAIL:-" + task.getException());
            if (callback != null) callback.onFailure(task.getException());
        }
    }

    /**
     * Success needs both a completed query and at least one match. An empty result is reported as
     * onFailure, which sends AppUtils.checkPremiumBenefit to its billing fallback. The list holds
     * document ids, not field values.
     */
    private static void onInAppDetailsLoaded(InAppDetailsCallback callback, Task<QuerySnapshot> task) {
        if (task.isSuccessful() && task.getResult().size() > 0) {
            ArrayList<String> productIdsFromServerList = new ArrayList<>();
            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                productIdsFromServerList.add(documentSnapshot.getId());
            }
            if (callback != null) callback.onSuccess(productIdsFromServerList);
        } else {
            if (callback != null) callback.onFailure();
        }
    }

    /**
     * A failed read, a missing document or a missing field all leave the result false; only a
     * field whose text parses as the integer 1 gives true.
     */
    private static void onDeleteStatusChecked(DeleteStatusCallback deleteStatusCallback, Task<DocumentSnapshot> task) {
        boolean isUserDeleted = false;
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            if (task.isSuccessful()) {
                if (document.exists()) {
                    if (document.get("user_account_delete_status") != null) {
                        // toString lets a stored number or string parse alike; Firestore returns
                        // whole numbers as Long, whose text is e.g. "1".
                        int isDeleted = Integer.parseInt(document.get("user_account_delete_status").toString());
                        if (isDeleted == 1) isUserDeleted = true;
                    }
                } else isUserDeleted = false;
            } else isUserDeleted = false;
            System.out.println("UserId :- " + UserAccountUtils.getUserId() + " delete status:" + isUserDeleted);
        }
        deleteStatusCallback.onResult(isUserDeleted);
    }

    /**
     * Only logs; storeInAppDetails has no callback, so callers cannot learn whether the upload
     * succeeded.
     */
    private static void onInAppDetailsUploaded(Task<Void> task1) {
        if (task1.isSuccessful()) {
            System.out.println("Inapp inApp detail upload successfully on firestore.");
        } else {
            System.out.println("Inapp inApp detail not upload successfully on firestore :-" + task1.getException());
        }
    }

    /**
     * Completes markAccountDeleted's batch commit; userId appears only in the log lines.
     */
    private static void onAuthDeleteFinished(String userId, AccountCallback callback, Task<Void> task) {
        if (task.isSuccessful()) {
            System.out.println("User account delete success :- " + userId);
            if (callback != null) callback.onSuccess();
        } else {
            System.out.println("User account delete FAIL :- " + userId);
            if (callback != null) callback.onFailure(task.getException());
        }
    }

    /**
     * Writes one inapp_details document per purchase under the current user in one batch, so the
     * writes commit together or not at all. Each document id is "travel_" + app_name + "_" + the
     * first g() entry, so a repeated product overwrites its earlier record instead of adding one.
     * With no user nothing is written; an exception while building, such as an empty g() list,
     * skips the commit.
     */
    public static void storeInAppDetails(String app_name, List<Purchase> purchases) {
        Map<String, Object> appData = null;
        InAppDetailRecord inAppDetailRecord;
        PurchaseRecord purchaseRecord;
        String documentId;
        FirebaseUser currentUser = currentUser();
        if (currentUser != null) {
            try {
                FirebaseFirestore mFireStoreDb = FirebaseFirestore.getInstance();
                WriteBatch batch = mFireStoreDb.batch();

                for (Purchase purchaseMap : purchases) {
                    System.out.println("Inapp: storeInAppDetailToFireStore :- -- " + purchaseMap.g().get(0));

                    inAppDetailRecord =
                            new InAppDetailRecord(
                                    app_name,
                                    purchaseMap.a(),
                                    purchaseMap.e(),
                                    purchaseMap.g().get(0),
                                    null,
                                    "" + purchaseMap.d(),
                                    purchaseMap.i());

                    purchaseRecord =
                            new PurchaseRecord(
                                    purchaseMap.a(),
                                    purchaseMap.e(),
                                    purchaseMap.g().get(0),
                                    "" + purchaseMap.d(),
                                    "noValue",
                                    purchaseMap.i());

                    documentId = "travel_" + app_name + "_" + purchaseMap.g().get(0);
                    appData = inAppDetailRecord.toMap();
                    // set without SetOptions replaces any existing document at that id with
                    // appData.
                    batch.set(
                            mFireStoreDb
                                    .collection("user_detail")
                                    .document(currentUser.getUid())
                                    .collection("inapp_details")
                                    .document(documentId),
                            appData);
                }
                batch.commit().addOnCompleteListener(task -> onInAppDetailsUploaded(task));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets one flag field to 1 on user_detail/<uid>: user_account_delete_status by default, or
     * user_account_delete_auth_status when isAuthDelete is true. mergeFields limits the write to
     * that field, so the rest of the document survives; checkDeleteStatus reads the default field.
     * With no user nothing is written and the callback is never called.
     */
    public static void markAccountDeleted(boolean isAuthDelete, AccountCallback callback) {
        FirebaseFirestore mFireStoreDb = GlobalApplication.getFirestore();
        WriteBatch batch = mFireStoreDb.batch();

        String userId = UserAccountUtils.getUserId();
        if (userId != null) {
            DocumentReference doc = mFireStoreDb.collection("user_detail").document(userId);
            String accountDeleteStatus = "user_account_delete_status";
            if (isAuthDelete) accountDeleteStatus = "user_account_delete_auth_status";
            Map<String, Object> newDeleteValue = new HashMap<>();
            newDeleteValue.put(accountDeleteStatus, 1);
            batch.set(
                    doc,
                    newDeleteValue,
                    SetOptions.mergeFields(accountDeleteStatus));
            batch
                    .commit()
                    .addOnCompleteListener(task -> onAuthDeleteFinished(userId, callback, task));
        }
    }
}
