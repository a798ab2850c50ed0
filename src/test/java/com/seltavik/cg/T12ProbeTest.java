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
