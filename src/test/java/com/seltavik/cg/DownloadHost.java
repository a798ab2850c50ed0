package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The phone's part of a download under Robolectric: Android runs the services the app starts, and
 * its download manager fetches each enqueued request's URI to the request's destination, then
 * sends DOWNLOAD_COMPLETE with the download id. Robolectric's ShadowDownloadManager only keeps the
 * requests, so this plays the rest.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    /** Runs each service the app has started (e.g. DownloadService) as Android would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits up to timeoutMillis for the app to enqueue a download (the key exchange runs in the
     * background), then fetches every pending request, marks it successful (or failed on an HTTP
     * error or a host other than this machine) and broadcasts its completion. Returns how many downloads it completed.
     */
    public static int completeDownloads(long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long end = System.currentTimeMillis() + timeoutMillis;
        int done = 0;
        while (done == 0 && System.currentTimeMillis() < end) {
            AppHost.settle(50);
            for (long id = 0; id < manager.getRequestCount(); id++) {
                DownloadManager.Request request = manager.getRequest(id);
                if (request == null || shadowOf(request).getStatus() != 0) {
                    continue;
                }
                File target = new File(shadowOf(request).getDestination().getPath());
                shadowOf(request).setStatus(fetch(shadowOf(request).getUri().toString(), target)
                        ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                done++;
            }
        }
        return done;
    }

    private static boolean fetch(String url, File target) {
        try {
            URL address = new URL(url);
            // nothing may reach outside this machine: only the replacement servers are fetched
            if (!"127.0.0.1".equals(address.getHost())) {
                return false;
            }
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                in.transferTo(out);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
