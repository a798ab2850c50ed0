package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.russia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContributionTest {

    private static String signedIn() {
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        AppHost.follow(first, LoginActivity.class, 20000);
        FirebaseAuth.getInstance().signInWithEmail("anna@example.org");
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static void runJobs() {
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.getService().getClassName().endsWith("SaveContributionToFirebaseService")) continue;
            scheduler.cancel(job.getId());
            try {
                Class<? extends android.app.Service> type = Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class);
                android.app.Service service = org.robolectric.Robolectric.buildService(type).create().get();
                java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent().setComponent(job.getService()));
                System.out.println("JOB " + type.getSimpleName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static java.util.Map<String, java.util.Map<String, Object>> docs(String collection) {
        java.util.Map<String, java.util.Map<String, Object>> out = new java.util.TreeMap<>();
        for (com.google.firebase.firestore.QueryDocumentSnapshot d : FirebaseFirestore.getInstance().collection(collection).get().getResult()) {
            out.put(d.getId(), d.getData());
        }
        return out;
    }

    @org.junit.Ignore @Test
    public void explorePlace() {
        String uid = signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContributionActivity.class)
                .putExtra("table_name", "World_Historical_Places").putExtra("detail_view_type", "map_view");
        Activity a = AppHost.launch(i);
        System.out.println("SCREEN " + AppHost.describe(a));
        ((EditText) a.findViewById(R.id.recipe_name)).setText("Tsaritsyno Palace");
        a.findViewById(R.id.contribute_image).performClick();
        AppHost.settle(200);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + dialog);
        shadowOf(dialog).clickOnItem(0);
        AppHost.settle(200);
        org.robolectric.shadows.ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        System.out.println("CAM " + cam.intent + " " + cam.requestCode);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        AppHost.settle(300);
        System.out.println("UNSAVED " + ContributionActivity.hasUnsavedInput);
        a.findViewById(R.id.contribute).performClick();
        AppHost.settle(300);
        runJobs();
        AppHost.settle(1500);
        System.out.println("STORE " + docs("user_contribution/android/Places/Russia_220/users/" + uid + "/contributions"));
        System.out.println("BUCKET " + org.robolectric.util.ReflectionHelpers.getField(com.google.firebase.storage.FirebaseStorage.getInstance(), "objects"));
        System.out.println("FIN " + a.isFinishing());
    }

    static android.view.View frag(Activity a, String tag) {
        return ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @org.junit.Ignore @Test
    public void exploreRecipe() {
        String uid = signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ContributionActivity.class));
        System.out.println("SCREEN " + AppHost.describe(a));
        android.widget.Spinner sp = a.findViewById(R.id.contributiontype);
        for (int k = 0; k < sp.getCount(); k++) System.out.println("SP " + k + " " + sp.getItemAtPosition(k));
        sp.setSelection(7);
        AppHost.settle(500);
        System.out.println("FRAGS " + ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments());
        android.view.View f = frag(a, "recipe frag");
        ((EditText) f.findViewById(R.id.recipe_name)).setText("Pelmeni");
        ((EditText) f.findViewById(R.id.servings)).setText("4");
        ((EditText) f.findViewById(R.id.ingredient_name)).setText("Flour");
        ((EditText) f.findViewById(R.id.ingredient_quantity)).setText("2");
        f.findViewById(R.id.add_ingredient_button).performClick();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.ingredient_unit)).setText("cup");
        f.findViewById(R.id.add_ingredient_button).performClick();
        ((EditText) f.findViewById(R.id.description)).setText("Knead the dough");
        f.findViewById(R.id.add_preparation_step_button).performClick();
        AppHost.settle(200);
        android.widget.ListView li = f.findViewById(R.id.list_ingredients);
        System.out.println("INGR " + li.getAdapter().getCount());
        f.findViewById(R.id.contribute_image).performClick();
        AppHost.settle(200);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(0);
        AppHost.settle(200);
        org.robolectric.shadows.ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        AppHost.settle(300);
        f.findViewById(R.id.contribute).performClick();
        AppHost.settle(300);
        runJobs();
        AppHost.settle(1500);
        System.out.println("STORE " + docs("user_contribution/android/Food/Russia_220/users/" + uid + "/contributions"));
        System.out.println("BUCKET " + org.robolectric.util.ReflectionHelpers.getField(com.google.firebase.storage.FirebaseStorage.getInstance(), "objects"));
        System.out.println("FIN " + a.isFinishing());
    }

    @org.junit.Ignore @Test
    public void exploreWord() throws Exception {
        String uid = signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ContributionActivity.class)
                .putExtra("table_name", "ld_word").putExtra("detail_view_type", "ld_word"));
        System.out.println("SCREEN " + AppHost.describe(a));
        ((EditText) a.findViewById(R.id.recipe_name)).setText("Spasibo");
        ((EditText) a.findViewById(R.id.phoneticEditText)).setText("spa-SEE-ba");
        a.findViewById(R.id.recordAudio).performClick();
        AppHost.settle(200);
        System.out.println("REC " + ContributionActivity.isRecording + " " + ContributionActivity.audioRecorder);
        String out = shadowOf(ContributionActivity.audioRecorder).getOutputPath();
        System.out.println("OUT " + out);
        java.nio.file.Files.write(java.nio.file.Paths.get(out), new byte[]{1, 2, 3, 4});
        a.findViewById(R.id.recordAudio).performClick();
        AppHost.settle(200);
        a.findViewById(R.id.contribute).performClick();
        AppHost.settle(300);
        runJobs();
        AppHost.settle(1500);
        System.out.println("STORE " + docs("user_contribution/android/Language/Russia_220/users/" + uid + "/contributions"));
        System.out.println("BUCKET " + org.robolectric.util.ReflectionHelpers.getField(com.google.firebase.storage.FirebaseStorage.getInstance(), "objects"));
        System.out.println("SCREEN " + AppHost.describe(a));
    }

    @Test
    public void exploreOffline() {
        String uid = signedIn();
        AppHost.network(false);
        Activity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ContributionActivity.class)
                .putExtra("table_name", "movie").putExtra("detail_view_type", "list_view"));
        System.out.println("SCREEN " + AppHost.describe(a));
        ((EditText) a.findViewById(R.id.recipe_name)).setText("The Silent Steppe");
        a.findViewById(R.id.contribute).performClick();
        AppHost.settle(300);
        runJobs();
        AppHost.settle(1500);
        System.out.println("STORE " + docs("user_contribution/android/Movie/Russia_220/users/" + uid + "/contributions"));
        System.out.println("PENDING " + new app.data.DataManager(true).getPendingContributions().size());
        System.out.println("FIN " + a.isFinishing());
        AppHost.network(true);
        Activity again = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), ContributionActivity.class));
        Intent next = AppHost.nextStarted(again, 1000);
        System.out.println("NEXT " + next);
        Activity pending = AppHost.launch(next);
        System.out.println("SCREEN " + AppHost.describe(pending));
        android.widget.ListView list = pending.findViewById(R.id.contributionPendingListView);
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.rowsend).performClick();
        AppHost.settle(1500);
        System.out.println("STORE " + docs("user_contribution/android/Movie/Russia_220/users/" + uid + "/contributions"));
        System.out.println("PENDING " + new app.data.DataManager(true).getPendingContributions().size());
        System.out.println("FIN " + pending.isFinishing());
    }
}
