package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LoginActivity;
import com.seltavik.cg.russia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The README's start command: launches the launcher as a user does, follows each started screen
 * to the sign-in screen, continues as a guest to the home screen, and prints which screen shows
 * and its texts; then it plays the phone's alarm manager, job scheduler and download manager and
 * prints the notifications posted. Run: mvn -B test -Dtest=StartExample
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

        // the phone's part: the alarm manager fires the word-of-the-day alarm the splash screen set,
        // the job scheduler runs the work queued since, and the download manager fetches any request
        AlarmManager alarms = (AlarmManager) shown.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        if (alarm != null) {
            shadowOf(alarms).fireAlarm(alarm);
            AppHost.settle(300);
        }
        AppHost.runJobs("");
        DownloadHost.completeDownloads(1000);
        AppHost.settle(300);
        NotificationManager notifications = (NotificationManager) shown.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("NOTIFICATION " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
