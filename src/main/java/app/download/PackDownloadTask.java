/*
 * Asks the pack server for a download token for one language pack and, when the token checks out,
 * starts the zip download and records the server's version in PackDb. The constructor looks up the
 * pack's keys in PackRegistry, opens PackDb, reads the local version and builds both query
 * strings. doInBackground then calls fetchKey, which calls startDownload only when a usable reply
 * arrived. PackDb is opened in the constructor and closed on every path out of fetchKey, so each
 * instance serves one request and is meant to be executed once.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.cg.russia.R;

import app.data.AppUtils;

import app.model.PackInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.HttpHelper;

import app.storage.PackDb;
import app.storage.PackRegistry;
import config.AppConfig;

public class PackDownloadTask extends AsyncTask<Void, Void, Void> {
    private PackInfo packInfo;
    /**
     * Both come from the PackRegistry entry; if the registry has no entry for the language, the
     * getter call throws, the exception is only printed, and both stay null.
     */
    private String secretKey, serverKey;
    private String token = "";
    private String version, fileName;
    /**
     * Used with String.split, which takes a regular expression; two tildes have no special meaning
     * there, so they split literally.
     */
    private String tokenSeparator = "~~";
    private Context context;
    private String language;
    private boolean isUpdate, keyFound;
    private PackDb packDb;
    private String packageId, localVersion;
    private String keyQuery, downloadQuery;
    private String downloadUrl;


    public PackDownloadTask(Context context, String language, boolean isUpdate) {
        super();
        if (language != null) language = language.toLowerCase();
        this.context = context;
        this.language = language;
        this.isUpdate = isUpdate;

        // Registry keys have no spaces: "Old Russian" is lowercased above to "old russian" and
        // looked up as "oldrussian", and the same key ends packageId below.
        packInfo = PackRegistry.packs.get(language.replaceAll(" ",""));
        try {
            secretKey = packInfo.getSecretKey();
            serverKey = packInfo.getServerKey();
        } catch (Exception e) {
            e.printStackTrace();
        }



        packDb = new PackDb(context);
        packDb.open(context);
        packageId = "com.seltavik.language.pack." + language.replaceAll(" ","");
        // A pack with no stored version, null or empty, is reported to the server as version 0.0.
        localVersion = packDb.getVersion(language.toLowerCase());
        if (localVersion == null || localVersion.equalsIgnoreCase("")) {
            localVersion = "0.0";
        }

        System.out.println("new url2:-" + language + " - " + localVersion);
        // keyQuery carries the local version and a hash of the pack's secretKey; downloadQuery is
        // left ending in "token=" so startDownload can append the download code.
        keyQuery = "act=getkey&packageId=" + packageId + "&version=" + localVersion + "&clientKey=" + AppUtils.hmacSha256(secretKey, "secret");
        downloadQuery = "act=download&packageId=" + packageId + "&token=";
        System.out.println("postData:-act=getkey&packageId=" + packageId + "&version=" + localVersion);
    }



    protected Void fetchKey(Void... nothing) {
        String str = "";
        HttpHelper helper = new HttpHelper();
        try {
            String url = AppConfig.packServerUrl + keyQuery;
            str = helper.readString(helper.openStream(url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("new url2:-" + str);

        // On a network error str stays empty, parsing is skipped and keyFound stays false.
        if (str != null && !str.equalsIgnoreCase("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(str);
                String status = jsonObject.optString("status");
                // Only a status of "false", in any letter case, counts as a usable reply;
                // optString gives an empty string for any missing field.
                if (status != null && status.equalsIgnoreCase("false")) {
                    keyFound = true;
                    token = jsonObject.optString("token");
                    version = jsonObject.optString("version");
                    fileName = jsonObject.optString("fileName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both paths close packDb: this branch directly, startDownload at its end.
        if(keyFound){
            startDownload();
        } else {
            packDb.close(context);
        }
        return null;
    }

    private void startDownload() {
        // The new version is stored only after the download has started. packDb is closed at the
        // end of this method, so it is not usable later in this task.
        System.out.println("new url2:-" + language + " - " +version);

        String decryptedKey = null;
        String incomingKey = null;
        String expectedKey = null;
        String downloadCode = null;
        try {
            decryptedKey = AppUtils.decryptAes(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("decryptAES:-" + (decryptedKey != null));

        // the decrypted token carries the download code and the hashed server key
        if(decryptedKey!=null && decryptedKey.contains(tokenSeparator)){
            // For a decrypted token "abc~~XYZ", incomingKey is "XYZ" and the download code is the
            // hash of "abc"; only parts 0 and 1 are read, so any further separators are ignored.
            incomingKey = decryptedKey.split(tokenSeparator)[1].trim();

            expectedKey = AppUtils.hmacSha256(this.serverKey, "secret");
            downloadCode = AppUtils.hmacSha256(decryptedKey.split(tokenSeparator)[0].trim(), "secret");
        }


        // The download URL is built only when the key from the token matches the hash of the
        // pack's serverKey, ignoring case.
        if (incomingKey != null && expectedKey != null && incomingKey.equalsIgnoreCase(expectedKey)) {
            downloadQuery += downloadCode;
            downloadUrl = AppConfig.packServerUrl + downloadQuery;

        }

        System.out.println("final url:-" + (downloadUrl != null));

        // Without a network only a toast is shown and no version is recorded.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                AppUtils.startZipDownload(context, downloadUrl.replaceAll(" ", "%20"), language, packageId, false, isUpdate);
                if(packDb.hasPack(language.toLowerCase())){
                    packDb.updateVersion(language, version);
                }else{
                    packDb.insertVersion(language, version);
                }
            } catch (Exception e) {
                // a download that cannot be started is ignored
            }
        } else {
            AppUtils.showToastRes(context, R.string.checknetwork);
        }

        packDb.close(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs the whole request and download start on the AsyncTask background thread.
        return fetchKey(params);
    }
}
