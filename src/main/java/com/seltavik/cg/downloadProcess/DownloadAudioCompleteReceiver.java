/*
 * Reacts to the DownloadManager completion broadcast by looking up the download whose id is stored
 * under downloadId in the myPref preferences. On success it saves the local file path under
 * downloadedFilePath and starts ZipExtractTask on that path. A non-successful status, a missing
 * row, or an exception while reading the path each show a download_failed_msg toast. The toast's
 * colours come from the SYSTEMDEFAULT preference, falling back to the system night mode when that
 * preference is neither DARKMODE nor LIGHTMODE.
 */
package com.seltavik.cg.downloadProcess;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.russia.R;

import java.io.File;

import app.download.ZipExtractTask;

public class DownloadAudioCompleteReceiver extends BroadcastReceiver {
    /**
     * These fields are reassigned on each matching broadcast, so nothing carries over between
     * calls.
     */
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;
    private Bundle extras;

    @Override
    public void onReceive(Context context, Intent intent) {
        int backgroundColor, textColor;
        View view;

        // Download Complete Listener
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            extras = intent.getExtras();
            DownloadManager.Query query = new DownloadManager.Query();
            // With no stored id, the default 0 is used as the filter. The query looks up the
            // stored id, not any id carried in the broadcast.
            query.setFilterById(prefs.getLong("downloadId", 0));
            Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            // moveToFirst returns false when no row matches that id, which leads to the last else
            // branch.
            if (c.moveToFirst()) {

                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // Any status other than successful, not only a failed one, leads to the failure
                // toast.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    try {
                        // Get the downloaded file URI
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        Uri downloadedFile = Uri.parse(uriString);

                        // Exceptions from this point on, such as a null URI string or path, end in
                        // the catch below and show the failure toast.
                        File file1 = new File(downloadedFile.getPath());


                        editor = prefs.edit();

                        // Save the downloaded file path
                        editor.putString("downloadedFilePath", file1.getAbsolutePath());
                        editor.apply();

                        // The path is read back right after apply(), which updates the in-memory
                        // preferences at once, so this returns the value just stored.
                        new ZipExtractTask(context, prefs.getString("downloadedFilePath", "")).execute();


                    } catch (Exception e) {
                        e.printStackTrace();

                        // If file path found as null or download uri is null
                        Toast toast = Toast.makeText(context, context.getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
                        // Dark colours are used when SYSTEMDEFAULT is DARKMODE, or when it is not
                        // LIGHTMODE and the system is in night mode. For example, an unset
                        // preference with night mode on gives a black background and white text.
                        if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                            backgroundColor = context.getResources().getColor(R.color.black);
                            textColor = context.getResources().getColor(R.color.white);
                        } else {
                            backgroundColor = context.getResources().getColor(R.color.white);
                            textColor = context.getResources().getColor(R.color.black);
                        }
                        // On newer platform versions, getView can return null for a plain text
                        // toast. The NullPointerException catch then skips the colouring and
                        // centring, but the toast is still shown.
                        view = toast.getView();
                        try {
                            // SRC_IN paints the colour only where the background is drawn, so the
                            // toast keeps its shape.
                            view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                            TextView text = (TextView) view.findViewById(android.R.id.message);
                            text.setTextColor(textColor);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        toast.show();
                    }


                } else {

                    // If the download failed
                    Toast toast = Toast.makeText(context, context.getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
                    // Uses the same colour rule as the catch branch above.
                    if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                        backgroundColor = context.getResources().getColor(R.color.black);
                        textColor = context.getResources().getColor(R.color.white);
                    } else {
                        backgroundColor = context.getResources().getColor(R.color.white);
                        textColor = context.getResources().getColor(R.color.black);
                    }
                    view = toast.getView();
                    try {
                        view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(textColor);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    toast.show();
                }
            } else {

                // If no download matches the stored id
                Toast toast = Toast.makeText(context, context.getString(R.string.download_failed_msg), Toast.LENGTH_SHORT);
                // Uses the same colour rule again, this time for a stored id that matches no
                // download row.
                if (prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE") || (!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE") && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                    backgroundColor = context.getResources().getColor(R.color.black);
                    textColor = context.getResources().getColor(R.color.white);
                } else {
                    backgroundColor = context.getResources().getColor(R.color.white);
                    textColor = context.getResources().getColor(R.color.black);
                }
                view = toast.getView();
                try {
                    view.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                    TextView text = (TextView) view.findViewById(android.R.id.message);
                    text.setTextColor(textColor);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
                toast.show();
            }
            // The cursor is closed only after the branch finishes, whether that branch started
            // extraction or showed the toast.
            c.close();

        }

    }

}
