/*
 * Builds and posts one "term of the day" notification from a background job. onHandleWork calls
 * showWodNotification. That method asks DataManager for an entry, retries when none comes back,
 * and gives up without posting if the entry is still null or has term id 0. The entry's fields go
 * into an Intent for CheckSDCard, wrapped in a PendingIntent. The large icon comes from the local
 * category folder first, then from downloadBitmap over HTTP, and finally from the app logo. The
 * prefs fields are filled only after the notification has been posted.
 */
package com.seltavik.cg.notificationWod;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.JobIntentService;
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

public class WodGenerateNotificationService extends JobIntentService {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Runs on the caller's thread, and downloadBitmap may do network I/O here, so it is meant to
     * be called from the job's worker thread in onHandleWork.
     */
    private void showWodNotification(Context context) {
        CategoryItem2 ei = null;
        try {
            ei = DataManager.getInstance().getWodEntity(context, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ei == null) {

            // Retry, falling back to the "places" table for the last attempts
            int len = 7;
            // i runs from 0 to 7, giving eight attempts after the first call. len - i < 2 holds
            // only for i = 6 and 7, so the last two attempts ask for "places" and the first six
            // pass null as the first call did.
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
                    // The count is within the retry loop only, so the initial call before the loop
                    // is not included.
                    System.out.println("No. of attempt for WOD data: " + (i + 1));
                    break;
                }
            }

        }

        // A term id of 0 counts as no entry. Returning here means no channel is created and
        // nothing is posted.
        if (ei == null || ei.getTermId() == 0) {
            System.out.println("WOD word:- word empty ");
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as this service.
        Intent intent = new Intent().setClass(context, CheckSDCard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        System.out.println("WOD word:- " + ei.getTermName() + " & msg:- "
                + ei.getMeaningText());

        intent.putExtra("term_name", ei.getTermName());
        intent.putExtra("term_id", ei.getTermId());
        intent.putExtra("table_name", ei.getTableName());
        intent.putExtra("catName", ei.getCatName());
        // The category name is sent under both "catName" and "selected_subcat".
        intent.putExtra("selected_subcat", ei.getCatName());
        intent.putExtra("detail_view_type", ei.getDetailViewType());
        intent.putExtra("intent_from_termofday", true);
        // A request code of its own keeps this notification's extras apart from other notifications'.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                AppUtils.getPendingIntentFlags());


        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so older versions skip straight to the
        // builder.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = NotificationChannels.create("Travel local notification", "Russia Daily Notification", importance);
            notificationChannel.setDescription("Make your travel worth remembering by discovering something exotic!");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Travel local notification");

        // The fixed id 1 means each run replaces this service's previous notification. WodNotifier
        // posts with id 100, so the two do not replace each other.
        int notificationIDWod = 1;

        // The title comes from getTimeText and the body from getMeaningText. BigTextStyle shows
        // the full meaning text when the notification is expanded.
        builder.setContentIntent(pIntent).setSmallIcon(AppUtils.getNotificationIcon()).setTicker("Russia").setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.title_bg))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ei.getMeaningText())).setContentTitle(ei.getTimeText()).setContentText(ei.getMeaningText());

        String CATEGORY_MEDIA_PATH = AppConstants.BASE_PATH + "category/";

        File file = new File(CATEGORY_MEDIA_PATH + ei.getImageName());
        Bitmap myBitmap = null;
        if (file.exists())
            myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // A missing file and a file that BitmapFactory cannot decode both lead to the download.
        if (myBitmap == null)
            myBitmap = downloadBitmap(
                    config.AppConfig.wodImageUrl + ei.getImageName());

        if (myBitmap != null) {
            builder.setLargeIcon(myBitmap);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.logo));
        }
        notificationManager.notify(notificationIDWod, builder.build());

    }


    /**
     * Opens the connection through Firebase Performance instrumentation and decodes the response
     * body into a Bitmap. It returns null on a bad URL, on an I/O error, or when the stream does
     * not decode. The finally block closes the stream and disconnects whatever was actually
     * opened.
     */
    private Bitmap downloadBitmap(String u) {
        Bitmap myBitmap = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(u);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(in);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return myBitmap;
    }


    @Override
    protected void onHandleWork(Intent intent) {
        // JobIntentService calls this on a worker thread, so the image download inside does not
        // block the main thread.
        showWodNotification(this);

        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("WodGenerateNotificationService stopped");
    }

}
