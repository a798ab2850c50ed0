/*
 * Applies a database update carried by a push message, then notifies the user. onHandleWork copies
 * the message, update body, image URL and next topic from the intent extras into fields.
 * processUpdates parses the body into update, delete and image-change items and applies them
 * through DataManager. Only when hasUpdates is still true at the end does onHandleWork post a
 * notification and move the topic subscriptions. Because these steps share fields, processUpdates
 * must run before showNotification and the topic switch.
 */
package com.seltavik.cg.notificationFcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DataManager;
import app.data.NotificationChannels;

import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.russia.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import model.UpdateItem;

public class FcmUpdateDbIntentService extends JobIntentService {

    private String message;
    private String updateBody;
    private String nextReadyTopic;
    private String imageName;
    /**
     * Raw lists of UpdateItem, rebuilt on each processUpdates call and null when the body is
     * empty.
     */
    private ArrayList insertList, deleteList, imageChangeList;
    /**
     * Becomes true once any list has items, and goes back to false when a loop hits an exception
     * outside the per-record calls.
     */
    private boolean hasUpdates = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private int notificationId;


    /**
     * Works like showNotification in FcmIntentService, but always opens CheckSDCard. Each post
     * uses a new time-based id, so successive updates stack instead of replacing each other.
     */
    private void showNotification() {
        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
        pictureStyle.setSummaryText(message);


        try {
            // An empty string and the literal "null" both mean no image; a failed download only
            // leaves the picture unset.
            if (imageName != null && !imageName.equalsIgnoreCase("") && !imageName.equalsIgnoreCase("null")) {
                URL url = new URL(imageName);

                try (InputStream in = (InputStream) FirebasePerfUrlConnection.getContent(url)) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    pictureStyle.bigPicture(bmp);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // requestID serves as the notification id, an extra and the intent action; a distinct
        // action keeps the PendingIntents from being matched as equal.
        int requestID = (int) System.currentTimeMillis();
        intent.setClass(getApplicationContext(), CheckSDCard.class);

        intent.putExtra("intentFromGcm", true);
        intent.putExtra("notificationId", requestID);

        intent.setAction(String.valueOf(requestID));

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, AppUtils.getPendingIntentFlags());

        String NOTIFICATION_CHANNEL_ID = "Travel app notification";

        // Channel setup is the same as in FcmIntentService and uses the same channel id, so both
        // services post to one channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannels.createChannel(NOTIFICATION_CHANNEL_ID, "Russia App Notification", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("General app Notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bg));
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification;

        if (imageName != null && !imageName.equalsIgnoreCase("") && !imageName.equalsIgnoreCase("null")) {

            //This is the design of the notification
            notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentTitle("Russia")
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentText("Russia")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(getApplicationContext().getResources().getColor(R.color.title_bg))
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setTicker(message).setStyle(pictureStyle).build();
        } else {
            //This is the design of the notification
            notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(AppUtils.getNotificationIcon())
                    .setContentTitle("Russia")
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentText("Russia")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setColor(getApplicationContext().getResources().getColor(R.color.title_bg))
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setTicker(message).build();
        }
        // Replaces the builder's flags with FLAG_AUTO_CANCEL only.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        //finally every notiication has id and notification itself
        // which it is done using below method
        notificationManager.notify(requestID, notification);

    }

    /**
     * Items in the body are separated by ^^, the fields of an item by #@#, and a field name from
     * its value by #$#, with names compared case-insensitively. For example
     * "entity_id#$#7#@#table_name#$#places#@#action#$#delete" yields one delete item for entity 7
     * of table places.
     */
    private void processUpdates(final Context ctx) {
        int i = 0;
        hasUpdates = false;
        insertList = null;
        deleteList = null;
        imageChangeList = null;
        AppUtils.initStoragePaths(ctx);
        if (updateBody != null && !updateBody.equalsIgnoreCase("")) {
            insertList = new ArrayList();
            deleteList = new ArrayList();
            imageChangeList = new ArrayList();


            // The carets are escaped because split takes a regular expression.
            String []itemArr = updateBody.split("\\^\\^");
            for(i=0; i<itemArr.length; i++){
                String []itemElements = itemArr[i].split("#@#");
                UpdateItem item = new UpdateItem();
                boolean isInsertAction = false;
                boolean isDeleteAction = false;
                boolean isImageChange = false;
                for(int j=0; j<itemElements.length; j++){
                    // The -1 limit keeps a trailing empty value, so "value#$#" gives value ""
                    // instead of being dropped. A field with no #$# is skipped.
                    String[] parts = itemElements[j].split("#\\$#", -1);
                    if (parts.length < 2) {
                        continue;
                    }
                    String title = parts[0];
                    String value = parts[1];
                    if("entity_id".equalsIgnoreCase(title)){
                        item.setEntityId(value);
                    }else if("table_name".equalsIgnoreCase(title)){
                        item.setTableName(value);
                    }else if("column_name".equalsIgnoreCase(title)){
                        item.setColumnName(value);
                    }else if("value".equalsIgnoreCase(title)){
                        item.setValue(value);
                    }else if("action".equalsIgnoreCase(title)){
                        // An action of "update" lands in insertList. An item whose action is
                        // missing or unknown is dropped. If several actions are given, update wins
                        // over delete, and delete wins over imagechange.
                        if("update".equalsIgnoreCase(value)){
                            isInsertAction = true;
                        }else if("delete".equalsIgnoreCase(value)){
                            isDeleteAction = true;
                        }else if("imagechange".equalsIgnoreCase(value)){
                            isImageChange = true;
                        }
                    }

                }

                if(isInsertAction){
                    insertList.add(item);
                }else if(isDeleteAction){
                    deleteList.add(item);
                }else if(isImageChange){
                    imageChangeList.add(item);
                }
            }

        }

        // A failure inside updateRecord is only logged and the loop goes on; an exception
        // elsewhere in the body clears hasUpdates and stops the remaining items.
        if(insertList!=null && insertList.size()>0){
            hasUpdates = true;
            DataManager dataManager = null;
            for(i=0; i<insertList.size(); i++){
                try {
                    String tableName = ((UpdateItem)insertList.get(i)).getTableName();
                    String entityId = ((UpdateItem)insertList.get(i)).getEntityId();
                    String columnName = ((UpdateItem)insertList.get(i)).getColumnName();
                    String value = ((UpdateItem)insertList.get(i)).getValue();
                    // Items missing any of the four fields are skipped, and every value is trimmed
                    // before the update.
                    if(tableName != null && entityId != null && columnName != null && value!=null){
                        try {
                            dataManager = DataManager.getInstance();
                            dataManager.updateRecord(tableName.trim(), entityId.trim(), columnName.trim(), value.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasUpdates = false;
                    break;
                }
            }
        }

        if(deleteList!=null && deleteList.size()>0){
            hasUpdates = true;
            DataManager dataManager = null;
            for(i=0; i<deleteList.size(); i++){
                try {
                    String tableName = ((UpdateItem)deleteList.get(i)).getTableName();
                    String entityId = ((UpdateItem)deleteList.get(i)).getEntityId();
                    if(tableName != null && entityId != null){
                        try {
                            dataManager = DataManager.getInstance();
                            dataManager.deleteRecord(tableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After the row is deleted, its images are removed through a separate
                    // DataManager; both steps run even if the first one failed.
                    if(tableName != null && entityId != null){
                        try {
                            new DataManager(true).removeImage(tableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasUpdates = false;
                    break;
                }
            }
        }

        if(imageChangeList!=null && imageChangeList.size()>0){
            hasUpdates = true;
            int j = 0;
            DataManager dataManager = null;
            try {
                ArrayList imageNameList = new ArrayList();
                for(i=0; i < imageChangeList.size(); i++){
                    // Starts empty, so a lookup that throws or is skipped adds nothing to
                    // imageNameList.
                    ArrayList imageTempCatSelectedList = new ArrayList();
                    String tableName = ((UpdateItem)imageChangeList.get(i)).getTableName();
                    String entityId = ((UpdateItem)imageChangeList.get(i)).getEntityId();
                    if(tableName != null && entityId != null){
                        try {
                            dataManager = DataManager.getInstance();
                            imageTempCatSelectedList = dataManager.getImageNames(tableName.trim(), entityId.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    imageNameList.addAll(imageTempCatSelectedList);
                }

                if(imageNameList!=null && imageNameList.size()>0){
                    // Image names are appended straight to this base string, so a name containing
                    // ".." could point outside it; isWithinBase below guards the delete.
                    String imageBasePath = AppConstants.imagePath+ctx.getResources().getString(R.string.imageSaveLocationPart);
                    for(j=0; j< imageNameList.size(); j++){
                        File file = new File(imageBasePath+(String)imageNameList.get(j));
                        try {
                            // Deletes only files that exist and resolve inside the image folder. A
                            // failed check or delete is logged and the loop continues.
                            if(file.exists() && isWithinBase(imageBasePath, file)){
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                hasUpdates = false;
            }

        }

    }

    /**
     * Canonicalises both paths, which resolves ".." and symbolic links, then checks that the file
     * lies under the base directory. A base string without a trailing separator is treated as a
     * file-name prefix, so its parent directory is used instead. For example base "/data/img/pic_"
     * is checked as "/data/img/". A separator is appended before startsWith so that "/data/imgx/a"
     * does not match "/data/img".
     */
    private static boolean isWithinBase(String basePath, File file) throws IOException {
        File base = new File(basePath);
        if (!basePath.isEmpty() && !basePath.endsWith("/") && !basePath.endsWith(File.separator)) {
            base = base.getAbsoluteFile().getParentFile();
            if (base == null) {
                return false;
            }
        }
        String baseCanonical = base.getCanonicalPath();
        if (!baseCanonical.endsWith(File.separator)) {
            baseCanonical = baseCanonical + File.separator;
        }
        return file.getCanonicalPath().startsWith(baseCanonical);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if(intent != null){
            prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            try {
                notificationId = Integer.parseInt("220");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            message = intent.getStringExtra("intent_fcm_message_str");
            updateBody = intent.getStringExtra("intent_fcm_update_data_body_str");
            imageName = intent.getStringExtra("imageName");
            nextReadyTopic = intent.getStringExtra("intent_fcm_next_ready_topic");
            // Must run before the hasUpdates test, because it sets that flag and fills the lists.
            processUpdates(this);
            // There is no notification and no topic change when the body held no usable item or a
            // loop failed.
            if(hasUpdates){
                if(message!=null && !message.trim().equalsIgnoreCase("")){
                    showNotification();
                }

                try {
                    // Unsubscribes the plain and prefixed forms of the saved topic, subscribes
                    // both forms of the new one, then saves it. For example saved "1.0" and next
                    // "1.1" moves from 220.1.0 and and.220.1.0 to 220.1.1 and and.220.1.1.
                    // Registration later reads the saved value.
                    if(nextReadyTopic!=null && !nextReadyTopic.equalsIgnoreCase("")){
                        String last_topic = "220" + "." + prefs.getString("subscribed_topic", "1.0");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(last_topic);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(FcmRegistrationIntentService.topicPrefix+"."+last_topic);
                        //subscribe New Topic
                        String new_topic = "220" + "." + nextReadyTopic;
                        FirebaseMessaging.getInstance().subscribeToTopic(new_topic);

                        FirebaseMessaging.getInstance().subscribeToTopic(FcmRegistrationIntentService.topicPrefix+"."+new_topic);
                        prefsEditor.putString("subscribed_topic", nextReadyTopic).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
