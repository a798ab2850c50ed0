/*
 * Posts the same term-of-the-day notification as a plain object rather than a job, using the
 * context given to its constructor. notifyWod fetches an entry with the same retry scheme and
 * loads its image from the local category folder. If that fails, it calls downloadBitmap, which
 * does the HTTP work on a new thread and blocks the caller until that thread finishes. The
 * notification uses id 100 and a channel with sound and a vibration pattern, and it is posted only
 * when POST_NOTIFICATIONS is granted.
 */
package com.seltavik.cg.notificationWod;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.russia.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.data.NotificationChannels;
import model.CategoryItem2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WodNotifier {

    /**
     * Set once in the constructor and used for every DataManager, Intent, resource and
     * system-service call in notifyWod.
     */
    private Context context;

    // Runs the download on a background thread and waits for it to finish
    private Bitmap downloadBitmap(final String url) {
        // Captured locals must be final, so one-element arrays let the Runnable store results that
        // the caller reads after join.
        final Bitmap[] myBitmap = {null};
        final InputStream[] in = new InputStream[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                URL mUrl = null;
                try {
                    mUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                HttpURLConnection mConnection = null;
                try {
                    mConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mConnection.setDoInput(true);
                try {
                    mConnection.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in[0] = mConnection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // in[0] stays null here if getInputStream threw above.
                    myBitmap[0] = BitmapFactory.decodeStream(in[0]);
                } finally {
                    if (in[0] != null) {
                        try {
                            in[0].close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mConnection.disconnect();
                }
            }
        });
        thread.start();
        try {
            // join makes this method synchronous, so the caller waits for the whole download even
            // though it runs on another thread. On interruption, the interrupt flag is restored
            // and whatever myBitmap[0] holds at that moment is returned, possibly null.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return myBitmap[0];
    }

    public void notifyWod() {
        CategoryItem2 ei = null;
        try {
            ei = DataManager.getInstance().getWodEntity(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ei == null) {

            // Retry, falling back to the "places" table for the last attempts
            int len = 7;
            // Eight attempts. Only i = 6 and 7 satisfy 7 - i < 2, so just the last two ask for the
            // "places" table.
            for (int i = 0; i <= 7; i++) {
                String tableNameSpecificEntries = null;
                if ((len - i) < 2) {
                    tableNameSpecificEntries = "places";
                }
                try {
                    ei = DataManager.getInstance().getWodEntity(context, tableNameSpecificEntries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ei != null) {
                    break;
                }
            }

        }

        // The image is loaded before the null and term-id check. If ei is null, the exception from
        // getImageName is caught below and the check after that returns.
        Bitmap myBitmap = null;
        try {
            String CATEGORY_MEDIA_PATH = AppConstants.BASE_PATH + "category/";

            File file = new File(CATEGORY_MEDIA_PATH + ei.getImageName());
            if (file.exists())
                myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            else
                myBitmap = null;
            if (myBitmap == null)
                myBitmap = downloadBitmap(
                        config.AppConfig.wodImageUrl + ei.getImageName());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A term id of 0 is treated like a missing entry.
        if (ei == null || ei.getTermId() == 0) {
            System.out.println("Notificationn : Notification Check : WODGENERATE : Exception : generate() : Null Entity");
            System.out.println("WOD word:- word empty ");
            return;
        }

        // Casting the millisecond clock to int gives a request code that differs between calls, so
        // each PendingIntent carries its own extras.
        int uniqueInt = (int) System.currentTimeMillis();
        Intent intent = new Intent().setClass(context, CheckSDCard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("term_name", ei.getTermName());
        intent.putExtra("term_id", ei.getTermId());
        intent.putExtra("table_name", ei.getTableName());
        intent.putExtra("catName", ei.getCatName());
        intent.putExtra("selected_subcat", ei.getCatName());
        intent.putExtra("detail_view_type", ei.getDetailViewType());
        intent.putExtra("intent_from_termofday", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, uniqueInt, intent,
                AppUtils.getPendingIntentFlags());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = NotificationChannels.create("Travel local notification", "Russia Daily Notification", importance);
            notificationChannel.setDescription("Make your travel worth remembering by discovering something exotic!");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            // The pattern means wait 0 ms, vibrate 1000 ms, pause 500 ms, then vibrate 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);

        }
        // This id differs from the 1 used by WodGenerateNotificationService, so the two
        // notifications can be shown side by side.
        int notificationIDWod = 100;


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "Travel local notification");
                builder.setContentIntent(pIntent).setSmallIcon(AppUtils.getNotificationIcon()).setTicker("Russia").setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.title_bg))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ei.getMeaningText())).setContentTitle(ei.getTimeText()).setContentText(ei.getMeaningText());

        if (myBitmap != null) {
            builder.setLargeIcon(myBitmap);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    this.context.getResources(), R.drawable.logo));
        }
        Notification notification = builder.build();
        // This is an assignment, not an OR, so the built notification's flags become exactly
        // FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Without the grant, nothing is posted and no error is reported.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(notificationIDWod, notification);
        }
    }

    /**
     * A null context is passed on as null to initStoragePaths. Otherwise the application context
     * is used.
     */
    WodNotifier(Context mContext) {
        context = mContext;
        AppUtils.initStoragePaths(mContext != null ? mContext.getApplicationContext() : mContext);
    }

}
