package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.notificationWod.WodGenerateNotificationService;

import java.util.Calendar;

import app.data.AppConstants;
import app.data.AppUtils;

/**
 * Schedules the daily term-of-the-day notification with AlarmManager. The time comes from the
 * settings screen: "wod_set_time_in_hours" (0-23) and "wod_set_time_in_min" once "time_seted" is
 * true, otherwise the default "select_time" hour ("7") with "wod_set_am_pm". When
 * "show_term_of_the_day_notification" is false the alarm is cancelled. The alarm fires
 * {@link AlarmReceiver}, which enqueues WodGenerateNotificationService.
 */
public class TermOfDayScheduler {

    // Request code of the alarm PendingIntent and job id of WodGenerateNotificationService.
    private static final int WOD_REQUEST_CODE = 1003;

    private final Context context;
    private final SharedPreferences prefs;

    public TermOfDayScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /**
     * SplashScreen calls this on every launch; the alarm is only set again after the settings
     * changed ("wod_call_for_first_time" is true) or when no alarm is pending.
     */
    public void schedule() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!prefs.getBoolean("show_term_of_the_day_notification", true)) {
            PendingIntent pending = getPendingIntent(PendingIntent.FLAG_NO_CREATE);
            if (pending != null) {
                alarmManager.cancel(pending);
                pending.cancel();
            }
            System.out.println("Notification : TermOfDayScheduler : cancelled");
            return;
        }
        if (!prefs.getBoolean("wod_call_for_first_time", true)
                && getPendingIntent(PendingIntent.FLAG_NO_CREATE) != null) {
            System.out.println("Notification : TermOfDayScheduler : already scheduled");
            return;
        }

        Calendar trigger = getNextTriggerTime();
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
        prefs.edit().putBoolean("wod_call_for_first_time", false).apply();
        System.out.println("Notification : TermOfDayScheduler : scheduled at " + trigger.getTime());
    }

    private PendingIntent getPendingIntent(int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, WOD_REQUEST_CODE, intent,
                AppUtils.getPendingIntentFlags() | flags);
    }

    /**
     * Today at the chosen time, or tomorrow when that time has passed.
     */
    private Calendar getNextTriggerTime() {
        int hour;
        int minute;
        if (prefs.getBoolean("time_seted", false)) {
            hour = prefs.getInt("wod_set_time_in_hours", 7);
            minute = prefs.getInt("wod_set_time_in_min", 0);
        } else {
            try {
                hour = Integer.parseInt(prefs.getString("select_time", "7").trim());
            } catch (NumberFormatException e) {
                hour = 7;
            }
            minute = 0;
            if (prefs.getString("wod_set_am_pm", "AM").equalsIgnoreCase("PM") && hour < 12) {
                hour += 12;
            } else if (prefs.getString("wod_set_am_pm", "AM").equalsIgnoreCase("AM") && hour == 12) {
                hour = 0;
            }
        }
        Calendar now = Calendar.getInstance();
        Calendar trigger = Calendar.getInstance();
        trigger.set(Calendar.HOUR_OF_DAY, hour);
        trigger.set(Calendar.MINUTE, minute);
        trigger.set(Calendar.SECOND, 0);
        trigger.set(Calendar.MILLISECOND, 0);
        if (!trigger.after(now)) {
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        return trigger;
    }

    /**
     * Receives the daily alarm. The process may have been started just for it, so the storage
     * paths are set first; the notification is built by WodGenerateNotificationService.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("Notification : TermOfDayScheduler : alarm received");
            if (AppConstants.appMode == 0) {
                CheckSDCard.initStorage(context);
            }
            JobIntentService.enqueueWork(context, WodGenerateNotificationService.class, WOD_REQUEST_CODE,
                    new Intent(context, WodGenerateNotificationService.class));
        }
    }
}
