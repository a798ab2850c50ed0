package com.seltavik.cg.downloadProcess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.data.AppUtils;
import app.download.PackDownloadTask;
import config.AppConfig;

/**
 * Starts a pack download in the background. With "isImage" the image pack named by
 * "downloadingItemDbName" / "downloadingItemId" is fetched from the media bucket through
 * DownloadManager (AppUtils.startImageDownload). Otherwise "productId" names a language pack,
 * whose key exchange and download PackDownloadTask does. DownloadAudioCompleteReceiver picks up
 * the finished file and extracts it.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean isImage = intent.getBooleanExtra("isImage", false);
            boolean isPackage = intent.getBooleanExtra("isPackage", false);
            System.out.println("DownloadService : isImage : " + isImage + " : isPackage : " + isPackage);
            if (isImage) {
                String dbName = intent.getStringExtra("downloadingItemDbName");
                String itemId = String.valueOf(intent.getExtras().get("downloadingItemId"));
                if (dbName != null) {
                    // image packs are stored in the media bucket under their db name
                    AppUtils.startImageDownload(getApplicationContext(), AppConfig.imagePackUrl + dbName, dbName, itemId);
                }
            } else {
                String productId = intent.getStringExtra("productId");
                if (productId != null && !productId.equalsIgnoreCase("")) {
                    new PackDownloadTask(getApplicationContext(), productId, false).execute();
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
