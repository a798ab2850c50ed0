package com.seltavik.cg;

import android.app.Activity;
import android.content.Intent;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.russia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the launcher as a user does, follows each started screen
 * to the sign-in screen, continues as a guest to the home screen, and prints which screen shows
 * and its texts. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        AppHost.freshInstall();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class);
        Activity first = AppHost.launch(launch);
        System.out.println("SCREEN " + AppHost.describe(first));
        Activity login = AppHost.follow(first, LoginActivity.class, 20000);
        // the user taps "Continue as guest" and the app goes on to its home screen
        System.out.println("TAP Continue as guest");
        login.findViewById(R.id.button_guest_login).performClick();
        AppHost.settle(500);
        Activity shown = AppHost.follow(login, ActivityHomeNew.class, 5000);
        System.out.println("SHOWN " + AppHost.describe(shown));
    }
}
