/*
 * Gets the messaging token, saves it in the "myPref" preferences with the app version code, and
 * registers it with a push server over HTTP. onHandleWork loads the preferences and version, then
 * blocks on the token task. It then calls onTokenComplete, which leads to saveRegId,
 * registerDevice and sendRegistrationToServer in that order on the job's thread. A "success" reply
 * subscribes the device to two topics built from the saved subscribed_topic. Any other reply, a
 * JSONException or an IOException clears the saved id and sets the saved version to
 * Integer.MIN_VALUE.
 */
package com.seltavik.cg.notificationFcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.util.HttpHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

public class FcmRegistrationIntentService extends JobIntentService {

    /**
     * prefs and prefsEditor are assigned at the start of onHandleWork, and every other method uses
     * them, so none of those methods may run before it.
     */
    private SharedPreferences.Editor prefsEditor;
    final private String regIdKey = "REG_ID";
    final private String appVersionKey = "appVersionForReg";
    /**
     * Public and static so that FcmUpdateDbIntentService can build the same prefixed topic names
     * when it switches topics.
     */
    public static String topicPrefix = "and";
    private int appVersion;
    private SharedPreferences prefs;
    private HttpHelper httpRequest;
    /**
     * Sent as the devicetype query value; nothing in this class changes it.
     */
    private String deviceType="NA";

    /***
     * Returns the app version code.
     */
    private int getAppVersionCode(Context context) {
        // onHandleWork calls this outside its try block, so the RuntimeException for a missing own
        // package escapes the job.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * A failed task is only logged. On success, a non-null token sets the fcm_token_generated_new
     * flag and moves on to saveRegId.
     */
    private void onTokenComplete(Task<String> task){
        if (!task.isSuccessful()) {
            Log.w("RegIntentService", "Fetching FCM registration token failed", task.getException());
        }else{
            try{
                String token = task.getResult();
                Log.d("RegIntentService", "fcm token received");
                if (token!=null){

                    prefsEditor.putBoolean("fcm_token_generated_new", true).apply();
                    saveRegId(token);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }


    private void registerDevice(String token) throws IOException {
        try{
            String status = sendRegistrationToServer(token);
            status = status.trim();
            if(status==null){
                prefsEditor.putString(regIdKey, "");
                //storing last registered app version
                prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
                prefsEditor.apply();
            }else if(!status.equalsIgnoreCase("success")){
                prefsEditor.putString(regIdKey, "").putInt(
                        appVersionKey, Integer.MIN_VALUE);
                prefsEditor.apply();
            }else{
                try {
                    // The topic is "220." followed by the saved subscribed_topic, which defaults
                    // to "1.0". For example it subscribes to "220.1.0" and "and.220.1.0".
                    String currentTopic = prefs.getString("subscribed_topic", "1.0");
                    currentTopic = "220" + "." + currentTopic;
                    FirebaseMessaging.getInstance().subscribeToTopic(currentTopic);
                    FirebaseMessaging.getInstance().subscribeToTopic(topicPrefix+"."+currentTopic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }catch (JSONException ex){
            prefsEditor.putString(regIdKey, "").putInt(
                    appVersionKey, Integer.MIN_VALUE);
            prefsEditor.apply();
            ex.printStackTrace();
        }

    }

    private void saveRegId(String regId) {
        // Save the regId in shared preferences
        Log.i("RegIntentService", "Saving regId on app version "+ appVersion);
        // The id and version are saved before the server call and cleared again if registration
        // fails.
        prefsEditor.putString(regIdKey, regId).putInt(
                appVersionKey, appVersion);
        prefsEditor.apply();
        try {
            registerDevice(regId);
        } catch (IOException e) {
            prefsEditor.putString(regIdKey, "").putInt(
                    appVersionKey, Integer.MIN_VALUE);
            prefsEditor.apply();
            e.printStackTrace();
        }
    }



    @Override
    protected void onHandleWork(Intent intent) {
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        appVersion = getAppVersionCode(this);
        try {
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            // Tasks.await blocks until the token task completes, which is allowed only off the
            // main thread; onHandleWork runs on a background thread.
            Tasks.await(tokenTask);
            onTokenComplete(tokenTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * Registers the device token with the push server and returns its response.
     */
    public String sendRegistrationToServer(String deviceId) throws IOException, JSONException {
        httpRequest = new HttpHelper();
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // The short time zone name is URL-encoded, for example "GMT+03:00" becomes
        // "GMT%2B03%3A00"; the device token is appended without encoding.
        String devicezone = URLEncoder.encode(tz.getDisplayName(false, TimeZone.SHORT), "UTF-8");
        // The topic parameter uses the same "220."-prefixed subscribed_topic that registerDevice
        // subscribes to.
        String urlVal = config.AppConfig.deviceRegistryUrl + "?appid="+"220"+"&appname="+"Russia".replaceAll(" ", "%20")+"&platform="+"android"+"&devicetoken="+ deviceId +"&devicetype="+deviceType+"&server="+"prod"+"&devicezone="+devicezone + "&topic=" + "220"+"."+prefs.getString("subscribed_topic", "1.0");
        return  httpRequest.fetch(urlVal).toString();
    }
}
