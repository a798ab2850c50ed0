/*
 * Turns incoming push messages into either a notification the user can tap or a background
 * database update. onMessageReceived reads the data map. A "newentity" key goes straight to
 * showEntityNotification. Otherwise the JSON in "gcmdata" is parsed into the instance fields, and
 * those fields are the state that showNotification later reads. A non-blank dataquery hands the
 * work to FcmUpdateDbIntentService; otherwise a non-blank message is posted by showNotification.
 * onNewToken queues FcmRegistrationIntentService, which fetches and registers the token itself.
 */
package com.seltavik.cg.notificationFcm;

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
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.data.AppUtils;
import app.data.NotificationChannels;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.russia.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmIntentService extends FirebaseMessagingService {

    /**
     * Set to this service at the start of every onMessageReceived call; both notification helpers
     * read it, so neither may run before that assignment.
     */
    private Context context;
    /**
     * Holds the last token passed to onNewToken; the registration job asks Firebase for the token
     * itself instead of receiving this value.
     */
    String token;
    private String message="";
    private String targetPackage;

    /**
     * These fields carry the parsed gcmdata values from onMessageReceived into showNotification;
     * message, imageUrl, dataQuery, targetPackage, entityId and tableName are reset before each
     * parse.
     */
    private String imageUrl="";
    private String tableName="";
    private String dataQuery = "";
    private String topicReady = "";
    private int entityId=0;
    private int notificationId=0;




    /**
     * Builds and posts the notification for a parsed gcmdata message. The tap target is chosen in
     * one of three ways. If targetPackage is set and has a launch intent, that app opens. If
     * targetPackage is set but has no launch intent, the store details page for that package
     * opens. Otherwise CheckSDCard in this app opens. Every target carries the term_id, table_name
     * and intentFromGcm extras.
     */
    private void showNotification()
    {
        Notification notification;
        // The summary text appears under the expanded picture; this style is attached to the
        // notification only when an image URL is present.
        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
        pictureStyle.setSummaryText(message);

        try {
            // An empty string and the literal text "null" both count as no image.
            if(imageUrl!=null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null"))
            {
                URL url = new URL(imageUrl);

                // The stream is closed by try-with-resources. An IOException from the URL or the
                // download only leaves the picture unset; the notification is still built and
                // posted below.
                try (InputStream in = (InputStream) FirebasePerfUrlConnection.getContent(url)) {
                    // decodeStream returns null for data it cannot decode, and bigPicture then
                    // gets a null bitmap.
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    pictureStyle.bigPicture(bmp);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent = new Intent();
        // Stays true only when no target package is given or the package lookup throws; in those
        // cases the intent falls back to CheckSDCard.
        boolean useIntent = true;
        //check for a application id for launching specific app
        if(this.targetPackage!=null && !this.targetPackage.trim().equalsIgnoreCase("")){
            String packagePlayStoreUrl = "http://play.google.com/store/apps/details?id=";
            PackageManager manager = context.getPackageManager();
            try {
                //perform a lookup to see if the package is installed on this device
                boolean packageExidts = manager.getLaunchIntentForPackage(this.targetPackage)!=null;
                if(packageExidts){
                    useIntent =false;
                    intent = manager.getLaunchIntentForPackage(this.targetPackage);
                    intent.putExtra("term_id", entityId);
                    intent.putExtra("table_name", tableName);
                }
                else //if the user doesn't have the app installed, send them to play store
                {
                    // The fixed store URL prefix plus the package id forms the details page
                    // address that ACTION_VIEW opens.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(packagePlayStoreUrl+this.targetPackage));
                    useIntent = false;
                }
            } catch (Exception e) {

            }

        }

        if(useIntent){
            intent.setClass(context, CheckSDCard.class);
            intent.putExtra("term_id", entityId);
            intent.putExtra("table_name", tableName);
        }


        // These extras are written again on every branch, so the store-view intent also carries
        // term_id, table_name and intentFromGcm; putting a key that is already present just
        // overwrites it.
        intent.putExtra("term_id", entityId);
        intent.putExtra("table_name", tableName);
        intent.putExtra("intentFromGcm", true);

        // The request code is the current time cut to an int, so successive notifications get
        // distinct PendingIntents instead of one replacing the extras of another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, AppUtils.getPendingIntentFlags());

        String NOTIFICATION_CHANNEL_ID = "Travel app notification";

        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists updates that channel rather than adding a second one, so this runs on every
        // message.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannels.createChannel(NOTIFICATION_CHANNEL_ID, "Russia App Notification", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("General app Notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Same image test as above. With an image, the later setStyle(pictureStyle) replaces the
        // BigTextStyle set earlier in the chain, because a builder holds only one style.
        if(imageUrl!=null && !imageUrl.equalsIgnoreCase("") && !imageUrl.equalsIgnoreCase("null"))
        {

            //This is the design of the notification
            notification  = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentTitle("Russia")
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentText("Russia")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(context.getResources().getColor(R.color.title_bg))
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setTicker(message).setStyle(pictureStyle).build();
        }
        else
        {
            //This is the design of the notification
            notification  = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentTitle("Russia")
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentText("Russia")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(context.getResources().getColor(R.color.title_bg))
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setTicker(message).build();
        }
        // Assigning the field replaces the builder's flags with FLAG_AUTO_CANCEL alone.
        // notificationId is parsed from one fixed string for every gcmdata message, so each post
        // replaces any earlier one still showing.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //finally every notiication has id and notification itself
        // which it is done using below method
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Posts a text-only notification for a "newentity" message. Tapping it opens CheckSDCard with
     * the entity value as a String term_id extra and FLAG_ACTIVITY_CLEAR_TOP. messageStr is empty
     * when the message had no notification payload. The post uses notificationId as left by the
     * last gcmdata message, which is 0 until one has been parsed.
     */
    private void showEntityNotification(String messageStr, String entryValueStr)
    {
        Intent i = new Intent(context, CheckSDCard.class);
        i.putExtra("intentFromGcm", true );
        i.putExtra("term_id", entryValueStr);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based request code, as in showNotification, keeps each notification's
        // PendingIntent separate.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i, AppUtils.getPendingIntentFlags());
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification;

        String NOTIFICATION_CHANNEL_ID = "Travel app notification";

        NotificationCompat.Builder notficationBuilder=new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        NotificationManager Nmanager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannels.createChannel(NOTIFICATION_CHANNEL_ID, "Russia App Notification", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("General app Notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.title_bg));
            notificationChannel.enableVibration(true);

            Nmanager.createNotificationChannel(notificationChannel);
        }

        //This is the design of the notification
        notification  = notficationBuilder
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setContentTitle("Russia")
                .setWhen(0)
                .setAutoCancel(true)
                .setContentText("Russia")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageStr))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setContentIntent(pIntent)
                .setSound(defaultSoundUri)
                .setTicker(messageStr).build();
        // Replaces the builder's flags with FLAG_AUTO_CANCEL only.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //finally every notiication has id and notification itself
        // which it is done using below method
        Nmanager.notify(notificationId,notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Must come first, because every notification helper reads context.
        context = this;
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        JSONObject objGcmBody = null;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A newentity key takes priority, and any gcmdata in the same message is then ignored. The
        // text comes from the notification payload body.
        if(remoteMessage.getData().containsKey("newentity")){
            String newEntity = remoteMessage.getData().get("newentity");
            showEntityNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : "", newEntity);
        }else {
            String jsonBody= remoteMessage.getData().get("gcmdata");
            try {
                // A missing gcmdata key leaves objGcmBody null, and then nothing else happens for
                // this message; malformed JSON ends the same way after the stack trace is printed.
                if (jsonBody != null) {
                    objGcmBody = new JSONObject(jsonBody);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(objGcmBody!=null){
                // Clearing these first means a key that is missing from this message cannot reuse
                // a value from the previous one.
                message="";
                imageUrl="";
                dataQuery = "";
                targetPackage = null;
                entityId = 0;
                tableName = "";

                try {
                    // The id comes from a fixed string, so every notification from this path
                    // shares it.
                    notificationId = Integer.parseInt("220");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Each key is read in its own try because getString throws for an absent key; a
                // missing key leaves only that field at its reset value.
                try{
                    message = objGcmBody.getString("message");
                }catch (Exception e){
                    e.printStackTrace();
                }


                try{
                    imageUrl = objGcmBody.getString("image");
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    targetPackage = objGcmBody.getString("package");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // entity must be an integer string. For example "42" sets entityId to 42,
                    // while "abc" throws NumberFormatException and entityId stays 0.
                    if(objGcmBody.getString("entity")!=null && !objGcmBody.getString("entity").trim().equalsIgnoreCase("")){
                        entityId = Integer.parseInt(objGcmBody.getString("entity"));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A blank table value leaves tableName at "".
                    if(objGcmBody.getString("table")!=null && !objGcmBody.getString("table").trim().equalsIgnoreCase("")){
                        tableName = objGcmBody.getString("table");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    dataQuery = objGcmBody.getString("dataquery");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    topicReady = objGcmBody.getString("topic_ready");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }



                // A non-blank dataquery means a database update: the job service applies it and
                // decides whether to notify, so showNotification is not called here.
                // JobIntentService requires the same job id for every enqueue of one service
                // class, so 1002 must stay fixed.
                if(dataQuery!=null && !dataQuery.trim().equalsIgnoreCase("")){
                    try {
                        Intent intentParm = new Intent();
                        intentParm.putExtra("intent_fcm_message_str", message);
                        intentParm.putExtra("intent_fcm_update_data_body_str", dataQuery);
                        intentParm.putExtra("intent_fcm_next_ready_topic", topicReady);
                        intentParm.putExtra("imageName", imageUrl);
                        FcmUpdateDbIntentService.enqueueWork(context, FcmUpdateDbIntentService.class, 1002, intentParm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // Without dataquery, only a non-blank message produces a notification, and any
                    // exception while building it is printed and swallowed.
                    if(message!=null && !message.trim().equalsIgnoreCase("")){

                        try {
                            showNotification();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }



            }
        }
    }


    /**
     * Called when the messaging token changes. The registration job is queued with an empty intent
     * under job id 1001 and fetches the current token itself.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        this.token = token;
        FcmRegistrationIntentService.enqueueWork(this, FcmRegistrationIntentService.class, 1001, new Intent());
    }
}
