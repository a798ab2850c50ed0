package com.seltavik.cg;

import android.app.Activity;
import android.content.Intent;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the launcher as a user does, follows each started screen
 * and prints which screen shows and its texts. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        AppHost.freshInstall();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class);
        Activity first = AppHost.launch(launch);
        System.out.println("SCREEN " + AppHost.describe(first));
        Activity shown = AppHost.follow(first, LoginActivity.class, 20000);
        System.out.println("SHOWN " + AppHost.describe(shown));
    }
}
