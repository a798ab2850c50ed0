package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.russia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.MenuItem2;

@RunWith(RobolectricTestRunner.class)
public class T12ProbeTest {

    static Activity emailHome(String email) {
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        login.findViewById(R.id.button_login_now).performClick();
        AppHost.settle(300);
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity screen = org.robolectric.Robolectric.buildActivity(auth.AuthStandInActivity.class,
                signIn.putExtra(auth.AuthStandInActivity.EXTRA_EMAIL, email)).setup().get();
        AppHost.settle(300);
        shadowOf(login).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHost.settle(1500);
        return AppHost.follow(login, ActivityHomeNew.class, 10000);
    }

    static String docs(String path) {
        StringBuilder b = new StringBuilder();
        for (com.google.firebase.firestore.QueryDocumentSnapshot d : com.google.firebase.firestore.FirebaseFirestore.getInstance().collection(path).get().getResult()) {
            b.append(d.getId()).append(d.getData()).append("; ");
        }
        return b.toString();
    }

    static void dump(String tag, Activity a) {
        System.out.println("PROBE " + tag + " " + AppHost.describe(a) + " prefs " + a.getSharedPreferences("myPref", 0).getAll());
    }

    @Test
    public void pDelete() {
        Activity home = emailHome("dora@example.org");
        dump("home", home);
        Activity s = AppHost.launch(clickDrawer(home, "Settings"));
        dump("settings", s);
        s.findViewById(R.id.account_control_layout).performClick();
        AppHost.settle(200);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_delete_account).performClick();
        AppHost.settle(200);
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE confirm " + shadowOf(a).getMessage());
        a.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle(1000);
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE done " + shadowOf(ok).getMessage() + " user " + FirebaseAuth.getInstance().h());
        System.out.println("PROBE store " + docs("user_detail"));
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(1500);
        Activity end = AppHost.follow(s, LoginActivity.class, 20000);
        dump("end", end);
    }

    @Test
    public void pBuy() {
        Activity home = emailHome("bob@example.org");
        Activity p = AppHost.launch(clickDrawer(home, "Go Premium"));
        AppHost.settle(500);
        dump("premium", p);
        p.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(3000);
        dump("after buy", p);
        System.out.println("PROBE next " + AppHost.nextStarted(p, 100) + " finishing " + p.isFinishing());
    }

    @Test
    public void pPaid() throws Exception {
        Activity home = emailHome("pam@example.org");
        com.android.billingclient.api.BillingClient.testPurchases.add(new com.android.billingclient.api.Purchase(
            "{\"orderId\":\"GPA.1\",\"packageName\":\"com.seltavik.cg.russia\",\"productId\":\"com.seltavik.cg.premium.adfree\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok1\",\"acknowledged\":false}", "sig"));
        Activity p = AppHost.launch(clickDrawer(home, "Go Premium"));
        AppHost.settle(500);
        p.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(3000);
        dump("after buy", p);
        System.out.println("PROBE next " + AppHost.nextStarted(p, 100) + " finishing " + p.isFinishing());
        p.findViewById(R.id.restore_layout).performClick();
        AppHost.settle(3000);
        dump("after restore", p);
        System.out.println("PROBE next " + AppHost.nextStarted(p, 100) + " finishing " + p.isFinishing());
        com.android.billingclient.api.BillingClient.testPurchases.clear();
    }

    @Test
    public void pLink() {
        AppHost.freshInstall();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInAnonymously();
        String primary = auth.h().A0();
        auth.getCurrentUser().H0(com.google.firebase.auth.j_2.a("vera@example.org", "secret99"));
        auth.x();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        Activity home = AppHost.follow(login, ActivityHomeNew.class, 10000);
        String guest = auth.h().A0();
        java.util.Map<String, Object> fav = new java.util.HashMap<>();
        fav.put("entity_id", 101); fav.put("entity_tableName", "places"); fav.put("entity_name", "kremlin"); fav.put("app_id", "220"); fav.put("app_name", "Russia"); fav.put("entity_image", "k.jpg");
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + guest + "/favourite_collection/places_101").set(fav);
        java.util.Map<String, Object> rev = new java.util.HashMap<>(fav);
        rev.put("entity_rating", 4.0); rev.put("entity_feedback", "Grand"); rev.put("entity_rate_timeStamp", "1700000000");
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + guest + "/review_collection/places_101").set(rev);
        clickDrawer(home, "Sign out");
        AlertDialog g = ShadowAlertDialog.getLatestAlertDialog();
        g.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        Dialog link = ShadowDialog.getLatestDialog();
        ((TextView) link.findViewById(R.id.edit_email)).setText("vera@example.org");
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(500);
        ((TextView) link.findViewById(R.id.edit_password)).setText("secret99");
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(1000);
        System.out.println("PROBE after link user " + auth.h().A0() + " primary " + primary + " guest " + guest);
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        System.out.println("PROBE jobs " + js.getAllPendingJobs());
        for (android.app.job.JobInfo job : js.getAllPendingJobs()) {
            if (!job.getService().getClassName().contains("Migrate")) continue;
            js.cancel(job.getId());
            try {
                android.app.Service service = org.robolectric.Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
                java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent().setComponent(job.getService()));
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
        AppHost.settle(2000);
        System.out.println("PROBE fav new " + docs("user_contribution/places/user_collection/" + primary + "/favourite_collection"));
        System.out.println("PROBE fav old " + docs("user_contribution/places/user_collection/" + guest + "/favourite_collection"));
        System.out.println("PROBE rev new " + docs("user_contribution/places/user_collection/" + primary + "/review_collection"));
        System.out.println("PROBE next " + AppHost.nextStarted(home, 100));
    }

    static Activity guestHome() {
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        return AppHost.follow(login, ActivityHomeNew.class, 10000);
    }

    @Test
    public void qGuestPremiumLinkNew() {
        Activity home = guestHome();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String guest = auth.h().A0();
        java.util.Map<String, Object> rev = new java.util.HashMap<>();
        rev.put("entity_id", 401); rev.put("entity_tableName", "movie");
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_contribution/movie/user_collection/" + guest + "/review_collection/movie_401").set(rev);
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_contribution/movie/entity_collection/movie_401/user_list/" + guest).set(java.util.Collections.singletonMap("user_name", "Guest"));
        Activity p = AppHost.launch(clickDrawer(home, "Go Premium"));
        AppHost.settle(500);
        p.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(300);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        Dialog link = ShadowDialog.getLatestDialog();
        ((TextView) link.findViewById(R.id.edit_email)).setText("nina@example.org");
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(500);
        System.out.println("PROBE name visible " + link.findViewById(R.id.ll_name).getVisibility());
        ((TextView) link.findViewById(R.id.edit_name)).setText("Nina");
        ((TextView) link.findViewById(R.id.edit_password)).setText("secret99");
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(1500);
        System.out.println("PROBE linked " + auth.h().A0() + " guest " + guest + " anon " + auth.h().C0() + " name " + auth.h().getDisplayName() + " email " + auth.h().getEmail());
        System.out.println("PROBE userlist " + docs("user_contribution/movie/entity_collection/movie_401/user_list"));
        System.out.println("PROBE profile " + docs("user_detail/" + guest + "/profile"));
        System.out.println("PROBE next " + AppHost.nextStarted(p, 100) + " fin " + p.isFinishing());
    }

    @Test
    public void qTheme() {
        Activity home = guestHome();
        clickDrawer(home, "Theme");
        AppHost.settle(300);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("exampleBottomSheetTheme");
        android.app.Dialog dlg = sheet.getDialog();
        ((android.widget.RadioButton) dlg.findViewById(R.id.theme_dark)).performClick();
        AppHost.settle(300);
        System.out.println("PROBE theme mode " + androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() + " prefs " + home.getSharedPreferences("myPref", 0).getAll());
        ((android.widget.RadioButton) dlg.findViewById(R.id.theme_system_default)).performClick();
        AppHost.settle(300);
        System.out.println("PROBE theme mode " + androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void qSettings() {
        Activity home = guestHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Activity s = AppHost.launch(clickDrawer(home, "Settings"));
        android.app.AlarmManager am = (android.app.AlarmManager) s.getSystemService(android.content.Context.ALARM_SERVICE);
        System.out.println("PROBE alarm0 " + shadowOf(am).getNextScheduledAlarm() + " sw " + ((android.widget.CompoundButton) s.findViewById(R.id.switch_notification)).isChecked());
        s.findViewById(R.id.notification_layout).performClick();
        AppHost.settle(300);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm al = shadowOf(am).getNextScheduledAlarm();
        System.out.println("PROBE alarm1 " + (al == null ? null : new java.util.Date(al.getTriggerAtMs())) + " sw " + ((android.widget.CompoundButton) s.findViewById(R.id.switch_notification)).isChecked() + " " + AppHost.describe(s));
        s.findViewById(R.id.tv_time_notification).performClick();
        AppHost.settle(300);
        android.app.TimePickerDialog tp = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(18, 45);
        tp.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        al = shadowOf(am).getNextScheduledAlarm();
        System.out.println("PROBE alarm2 " + (al == null ? null : new java.util.Date(al.getTriggerAtMs())) + " " + AppHost.describe(s));
        s.findViewById(R.id.notification_layout).performClick();
        AppHost.settle(300);
        System.out.println("PROBE alarm3 " + shadowOf(am).getScheduledAlarms().size() + " sw " + ((android.widget.CompoundButton) s.findViewById(R.id.switch_notification)).isChecked());
        s.findViewById(R.id.faq_layout).performClick();
        AppHost.settle(300);
        Intent faq = AppHost.nextStarted(s, 100);
        System.out.println("PROBE faq " + faq + " " + faq.getExtras());
        Activity e = AppHost.launch(faq);
        android.webkit.WebView wv = e.findViewById(R.id.webviewhelp);
        System.out.println("PROBE web " + shadowOf(wv).getLastLoadedUrl() + " " + AppHost.describe(e));
        s.findViewById(R.id.policy_layout).performClick();
        AppHost.settle(300);
        System.out.println("PROBE privacy " + AppHost.nextStarted(s, 100));
        s.findViewById(R.id.bePro_layout).performClick();
        AppHost.settle(300);
        System.out.println("PROBE bepro " + AppHost.nextStarted(s, 100));
        s.findViewById(R.id.flyer_layout).performClick();
        AppHost.settle(300);
        System.out.println("PROBE flyer " + s.getSharedPreferences("myPref", 0).getAll().get("stop_flyer"));
        for (String t : new String[]{"Share the app", "Rate the app", "Send feedback", "More apps"}) {
            Intent i = clickDrawer(home, t);
            System.out.println("PROBE drawer " + t + " " + i + " " + (i == null ? null : i.getExtras()));
        }
    }

    @Test
    public void qAds() {
        Activity home = guestHome();
        home.getSharedPreferences("myPref", 0).edit().putInt("detailInterstitial", 4).apply();
        Activity d = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), com.seltavik.cg.activity.MapViewDetailActivityNew.class)
                .putExtra("table_name", "World_Historical_Places").putExtra("catName", "World Historical Places")
                .putExtra("detail_view_type", "map_view").putExtra("selected_subcat", "Squares")
                .putExtra("term_id", 101).putExtra("intent_is_unlocked_by_video", false));
        System.out.println("PROBE ad layout " + d.findViewById(R.id.adViewLayout) + " vis " + (d.findViewById(R.id.adViewLayout) == null ? -9 : d.findViewById(R.id.adViewLayout).getVisibility()));
        d.onBackPressed();
        AppHost.settle(300);
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE ad dialog " + (a == null ? null : shadowOf(a).getMessage()) + " fin " + d.isFinishing() + " prefs " + d.getSharedPreferences("myPref", 0).getInt("detailInterstitial", -1));
        home.getSharedPreferences("myPref", 0).edit().putInt("detailInterstitial", 4).putBoolean("is_premium_ad", true).apply();
        Activity d2 = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), com.seltavik.cg.activity.MapViewDetailActivityNew.class)
                .putExtra("table_name", "World_Historical_Places").putExtra("catName", "World Historical Places")
                .putExtra("detail_view_type", "map_view").putExtra("selected_subcat", "Squares")
                .putExtra("term_id", 101).putExtra("intent_is_unlocked_by_video", false));
        System.out.println("PROBE ad layout2 vis " + (d2.findViewById(R.id.adViewLayout) == null ? -9 : d2.findViewById(R.id.adViewLayout).getVisibility()));
        d2.onBackPressed();
        AppHost.settle(300);
        System.out.println("PROBE ad2 fin " + d2.isFinishing() + " prefs " + d2.getSharedPreferences("myPref", 0).getInt("detailInterstitial", -1));
    }

    @Test
    public void rLinkRoute() {
        AppHost.freshInstall();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInAnonymously();
        String primary = auth.h().A0();
        auth.getCurrentUser().H0(com.google.firebase.auth.j_2.a("vera@example.org", "secret99"));
        auth.x();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        Activity home = AppHost.follow(login, ActivityHomeNew.class, 10000);
        String guest = auth.h().A0();
        java.util.Map<String, Object> fav = new java.util.HashMap<>();
        fav.put("entity_id", 101); fav.put("entity_tableName", "places"); fav.put("entity_name", "kremlin"); fav.put("app_id", "220"); fav.put("app_name", "Russia"); fav.put("entity_image", "k.jpg");
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_contribution/route/user_collection/" + guest + "/favourite_collection/route_701").set(fav);
        java.util.Map<String, Object> rev = new java.util.HashMap<>(fav);
        rev.put("entity_rating", 4.0); rev.put("entity_feedback", "Grand"); rev.put("entity_rate_timeStamp", "1700000000");
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("user_contribution/route/user_collection/" + guest + "/review_collection/route_701").set(rev);
        clickDrawer(home, "Sign out");
        AlertDialog g = ShadowAlertDialog.getLatestAlertDialog();
        g.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        Dialog link = ShadowDialog.getLatestDialog();
        ((TextView) link.findViewById(R.id.edit_email)).setText("vera@example.org");
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(500);
        ((TextView) link.findViewById(R.id.edit_password)).setText("secret99");
        link.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(1000);
        System.out.println("PROBE after link user " + auth.h().A0() + " primary " + primary + " guest " + guest);
        android.app.job.JobScheduler js = (android.app.job.JobScheduler) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        System.out.println("PROBE jobs " + js.getAllPendingJobs());
        for (android.app.job.JobInfo job : js.getAllPendingJobs()) {
            if (!job.getService().getClassName().contains("Migrate")) continue;
            js.cancel(job.getId());
            try {
                android.app.Service service = org.robolectric.Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(android.app.Service.class)).create().get();
                java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent().setComponent(job.getService()));
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
        AppHost.settle(4000);
        System.out.println("PROBE fav new " + docs("user_contribution/route/user_collection/" + primary + "/favourite_collection"));
        System.out.println("PROBE fav old " + docs("user_contribution/route/user_collection/" + guest + "/favourite_collection"));
        System.out.println("PROBE rev new " + docs("user_contribution/route/user_collection/" + primary + "/review_collection"));
        System.out.println("PROBE next " + AppHost.nextStarted(home, 100));
    }

    @Test
    public void probe() {
        AppHost.freshInstall();
        Activity first = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class));
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        clickText(login.getWindow().getDecorView(), "Continue as guest");
        Activity home = AppHost.follow(login, ActivityHomeNew.class, 10000);
        System.out.println("PROBE home " + AppHost.describe(home) + " user " + FirebaseAuth.getInstance().h());
        Intent settings = clickDrawer(home, "Settings");
        System.out.println("PROBE settings intent " + settings);
        Activity s = AppHost.launch(settings);
        System.out.println("PROBE settings " + AppHost.describe(s));
        Intent prem = clickDrawer(home, "Go Premium");
        System.out.println("PROBE prem intent " + prem);
        Activity p = AppHost.launch(prem);
        AppHost.settle(500);
        System.out.println("PROBE premium " + AppHost.describe(p));
        p.findViewById(R.id.iv_purchase).performClick();
        AppHost.settle(500);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE premium dialog " + (d == null ? null : shadowOf(d).getMessage()));
        Intent theme = clickDrawer(home, "Theme");
        System.out.println("PROBE theme " + theme + " " + ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments());
        Intent so = clickDrawer(home, "Sign out");
        AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("PROBE signout dialog " + (d2 == null ? null : shadowOf(d2).getMessage()));
    }

    static Intent clickDrawer(Activity activity, String title) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder all = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            all.append(((MenuItem2) adapter.getGroup(g)).title).append('|');
            if (title.equals(((MenuItem2) adapter.getGroup(g)).title)) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                list.performItemClick(adapter.getGroupView(g, false, null, list), flat, g);
                AppHost.settle(300);
                return AppHost.nextStarted(activity, 0);
            }
        }
        throw new AssertionError("no drawer entry " + title + " in " + all);
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
            AppHost.settle(200);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
