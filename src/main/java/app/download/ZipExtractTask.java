/*
 * Extracts a downloaded zip pack into either the image folder or the audio folder, reports
 * progress and results through notifications and SharedPreferences, then starts the next queued
 * download. onPreExecute sets the "is_extracting" flag, doInBackground runs unzip2, and
 * onPostExecute clears the flag and acts on the failed field unzip2 set. The folder, the names
 * shown in messages and the queue to continue all come from the "myPref" preferences read in the
 * constructor. Image packs continue through ImagePackDownloadDialog.selectedPacks and
 * DownloadService, audio packs through PackManager and a new PackDownloadTask, and a stored fail
 * counter limits how often a failing audio chain restarts.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.russia.R;

import app.data.AppConstants;
import app.data.AppUtils;
import app.data.DbHelper;

import app.contribute.ImagePackDownloadDialog;

import app.model.PackVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractTask extends AsyncTask<Void, Void, Void> {
    private String dbName, itemId;
    /**
     * Set by unzip2 on the background thread and read in finishExtraction, which AsyncTask runs on
     * the main thread only after doInBackground has returned.
     */
    private boolean failed;
    /**
     * Loaded from and saved back to "extraction_fail_counter", so it counts failures across
     * separate tasks.
     */
    private int failCount;
    private String targetDir;
    private Context context;
    private String message;
    private String packName;
    private boolean isImage = false;
    private String packageKey = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * When the count reaches this value the audio chain starts no further pack and the stored
     * counter is reset to 0.
     */
    private int maxFailures = 3;
    /**
     * Read once in the constructor; notifications and the image-pack marking use these values, not
     * ones read later.
     */
    private String pendingDbName, pendingItemId;
    private PackDownloadTask packTask;


    public ZipExtractTask(Context context, String zipPackPath) {
        packName = zipPackPath;
        this.context = context;
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        isImage = prefs.getBoolean("isImage", false);
        pendingItemId = prefs.getString("downloadingItemId", "");
        pendingDbName = prefs.getString("downloadingItemDbName", "");

        // The two branches cover true and false, so targetDir is always set.
        if (isImage) {
            targetDir = AppConstants.basePath + context.getResources().getString(R.string.imageSaveLocationPart);
        } else if (!isImage) {
            targetDir = AppConstants.basePath + "audios";
        }
    }

    /**
     * Deletes the file only when it exists; the result of delete is not checked, so a failed
     * delete goes unnoticed.
     */
    private void deleteFile(String location) {
        if (location != null) {
            File zipFile = new File(location);
            if (zipFile.exists()) {
                System.out.println("ZipFile:-" + zipFile);
                zipFile.delete();
            }
        }
    }

    protected Void unzipInBackground(Void... arg0) {
        try {
            System.out.println("Unzip : Do in background : call to unzip() method : in try block");
            // Anything thrown out of unzip2, such as from the close in its finally block, is
            // caught here so that onPostExecute still runs; the flag is cleared again there.
            unzip2(targetDir, packName);
        } catch (Exception e) {
            e.printStackTrace();
            editor.putBoolean("is_extracting", false);
            editor.apply();
            System.out.println("Unzip : Do in background : call to unzip() method : in catch block");
        }
        return null;
    }

    protected void finishExtraction(Void v) {
        System.out.println("Unzip : postexecute ");
        editor = prefs.edit();
        editor.putBoolean("is_extracting", false);
        editor.apply();
        // Starts from the count saved by earlier tasks; a success resets it to 0 and a failure
        // adds one.
        failCount = prefs.getInt("extraction_fail_counter", 0);
        if (failed) {
            System.out.println("Unzip : postexecute : unzip error");
            if (isImage) {
                failCount++;
                message = context.getResources().getString(R.string.extraction_of) + " " + pendingItemId + " " + context.getResources().getString(R.string.failed_retry_again);
            } else if (!isImage) {
                // The increment happens inside the comparison, so a stored count of 2 becomes 3
                // here.
                if (++failCount < maxFailures) {
                    message = context.getResources().getString(R.string.extraction_of) + " " + pendingDbName + " " + context.getResources().getString(R.string.failed_retry_again);
                } else {
                    message = context.getResources().getString(R.string.extraction_of) + " " + pendingDbName + " " + context.getResources().getString(R.string.failed_retry_again);
                }
            }
            // A failure clears "downloaded_audio_name" and sets "retry_extraction_on_splash"; a
            // success below does the reverse.
            editor.putString("downloaded_audio_name", "").apply();
            editor.putBoolean("retry_extraction_on_splash", true);
            editor.apply();
        } else {
            System.out.println("Unzip : postexecute : no unzip error");
            failCount = 0;
            if (isImage) {
                message = context.getResources().getString(R.string.extraction_of) + " " + pendingItemId + " " + context.getResources().getString(R.string.completes);
            } else if (!isImage) {
                message = context.getResources().getString(R.string.extraction_of) + " " + pendingDbName + " " + context.getResources().getString(R.string.completes);
                editor.putBoolean("audio_pack_downloaded", true).apply();
            }

            editor.putBoolean("retry_extraction_on_splash", false);
            editor.putString("downloaded_audio_name", pendingDbName).apply();
            editor.apply();
            // The zip is deleted only after a successful extraction; a failed one is kept, except
            // an empty archive, which unzip2 has already removed.
            deleteFile(packName);
        }

        AppUtils.showNotification(context, message, 1);

        // dbName drives the queue removal below, while pendingDbName is the one marked as
        // downloaded.
        dbName = prefs.getString("downloadingItemDbName", "");
        itemId = prefs.getString("downloadingItemId", "");
        if (isImage) {
            if (!failed) {
                DbHelper.getInstance().markImagePackDownloaded(pendingDbName);
            }
            if (ImagePackDownloadDialog.selectedPacks != null) {
                // Removes only the first pack whose dbName matches, ignoring case; breaking right
                // after the remove keeps the index loop from running on a shifted list.
                for (int i = 0; i < ImagePackDownloadDialog.selectedPacks.size(); i++) {
                    if (dbName.equalsIgnoreCase(ImagePackDownloadDialog.selectedPacks.get(i).getDbName())) {
                        ImagePackDownloadDialog.selectedPacks.remove(i);
                        break;
                    }
                }
            }


            // continue with the next queued image pack
            if (ImagePackDownloadDialog.selectedPacks != null && ImagePackDownloadDialog.selectedPacks.size() > 0) {

                // The next image pack is always taken from index 0; each finished extraction has
                // removed one matching entry above, whether it failed or not, before this start.
                final Intent intent = new Intent(context, DownloadService.class);

                System.out.println("DownloadService Sownloading package : " + ImagePackDownloadDialog.selectedPacks.get(0).getItemId());

                intent.putExtra("downloadingItemDbName", ImagePackDownloadDialog.selectedPacks.get(0).getDbName());
                intent.putExtra("downloadingItemId", ImagePackDownloadDialog.selectedPacks.get(0).getItemId());
                intent.putExtra("isPackage", false);
                intent.putExtra("isImage", true);
                System.out.println("DownloadService Start service");
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {

            // A failed audio pack stays in the PackManager queue.
            if (!failed) {
                PackManager.getInstance(context).removePack(dbName);
            }

            if (!prefs.getBoolean("isPackageUpdating", false)) {
                // Example: a stored count of 2 plus this failure gives 3, so no pack is started
                // and the network toast is shown even with a network up; from a count of 0 the
                // failure gives 1, the next pack starts and the count is reset to 0.
                if (AppUtils.isNetworkAvailable(context) && failCount < maxFailures) {
                    failCount = 0;
                    packageKey = PackManager.getInstance(context).nextPackName();
                    if (packageKey != null && !packageKey.equalsIgnoreCase("")) {
                        // "isPackageUpdating" is false in this branch, so the new task gets
                        // isUpdate false.
                        packTask = new PackDownloadTask(context, packageKey, prefs.getBoolean("isPackageUpdating", false));
                        packTask.execute();
                    }
                } else {
                    AppUtils.showToastRes(context, R.string.checknetwork);
                }
            } else {
                if (AppUtils.isNetworkAvailable(context)) {
                    // During an update the next pack comes from nextUpdate; without a network
                    // nothing starts and no toast is shown.
                    PackVersion pack = PackManager.getInstance(context).nextUpdate();
                    if (pack != null && failCount < maxFailures) {
                        failCount = 0;
                        packTask = new PackDownloadTask(context, pack.getLanguage(), prefs.getBoolean("isPackageUpdating", false));
                        packTask.execute();
                    }
                }
            }

        }

        // The stored counter never reaches maxFailures: a count of 3 is saved as 0, so the next
        // chain starts afresh.
        if (failCount < maxFailures) {
            editor.putInt("extraction_fail_counter", failCount).apply();
        } else {
            editor.putInt("extraction_fail_counter", 0).apply();
        }

        super.onPostExecute(v);
    }

    public void unzip2(String path, String pathload)
            throws IOException {
        ZipInputStream zipinputstream = null;
        // Each read copies at most 1024 bytes of the current entry.
        byte[] buf = new byte[1024];
        System.out.println("Unzip : method : zipInputStream");
        try {
            // On API 24 and above the stream comes from ZipStreamFactory with the CP866 charset,
            // after ZipCompat.check; older versions use the plain ZipInputStream constructor.
            if (Build.VERSION.SDK_INT >= 24) {
                ZipCompat.check();
                zipinputstream = ZipStreamFactory.open(new BufferedInputStream(new FileInputStream(pathload)), Charset.forName("CP866"));
            } else {
                zipinputstream = new ZipInputStream(new BufferedInputStream(
                        new FileInputStream(pathload)));

            }
            ZipEntry zipentry = zipinputstream.getNextEntry();
            // An archive with no entries counts as failed and is deleted at once; the loop below
            // is then skipped.
            if (zipentry == null) {
                System.out.println("Unzip : method : zip entry is null");
                failed = true;
                deleteFile(pathload);
                System.out.println("ze is null;");
            } else {
                System.out.println("Unzip : method : zip entry is not null");
            }


            while (zipentry != null) {
                String entryName = zipentry.getName();
                // to handle zip entries containing folders
                entryName = entryName.replace("\\", "/");
                File newFile = new File(path + File.separator
                        + entryName);
                // Comparing canonical paths stops entries such as "../x" from writing outside
                // path; the IOException thrown reaches the catch below, marks the task failed and
                // ends extraction of the remaining entries.
                if (!isInsideDir(new File(path), newFile)) {
                    throw new IOException("Zip entry outside target directory: " + entryName);
                }

                System.out.println("Unzip : method : file name : " + entryName);
                System.out.println("Unzip : method : new file : " + newFile);
                // Parent folders are made for every entry, since an archive may list a file before
                // its folder or omit the folder entry.
                new File(newFile.getParent()).mkdirs();
                // Directory entries are created and skipped without opening an output stream.
                if (zipentry.isDirectory()) {
                    newFile.mkdirs();
                    zipentry = zipinputstream.getNextEntry();
                    continue;
                }
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(newFile);
                    System.out.println("Unzip : method : fileoutputstream : " + fos);
                } catch (FileNotFoundException e) {
                    System.out.println("Unzip : method : fileoutputstream error");
                    e.printStackTrace();
                    File file2 = new File(path + File.separator
                            + entryName);
                    try {
                        fos = new FileOutputStream(file2);
                        System.out.println("Unzip : method : again fileoutputstream : " + fos);
                    } catch (FileNotFoundException e1) {
                        System.out.println("Unzip : method : again fileoutputstream error");
                        e1.printStackTrace();
                    }
                }

                try {
                    int read;
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that entry.
                    while ((read = zipinputstream.read(buf)) > 0) {
                        System.out.println("Unzip : method : while loop : try");
                        fos.write(buf, 0, read);
                    }
                } catch (Exception e) {
                    System.out.println("Unzip : method : while loop : catch");
                    e.printStackTrace();
                    System.out.println("Zip extract error in file: " + entryName);
                    // A write error marks the task failed, yet extraction goes on with the next
                    // entry.
                    failed = true;
                } finally {
                    System.out.println("Unzip : method : finally() fos.close");
                    fos.close();
                }

                zipentry = zipinputstream.getNextEntry();
            }
            zipinputstream.closeEntry();
            zipinputstream.close();
            System.out.println("Unzip : method : zipInputstream close");
        } catch (NullPointerException e) {
            System.out.println("Unzip : method : unzip null pointer exception");
            e.printStackTrace();
            System.out.println("ZipFile exception:-" + pathload);
            failed = true;
        } catch (Exception e) {
            System.out.println("Unzip : method : exception : unzip error");
            e.printStackTrace();
            System.out.println("ZipFile exception:-" + pathload);
            failed = true;
        } finally {
            System.out.println("Unzip : method : finally : zipinputstream.close");
            // When the input file could not be opened, zipinputstream is still null here, and the
            // exception from this call leaves unzip2.
            zipinputstream.close();

        }

    }


    /**
     * The separator is appended before the prefix test, so a sibling such as "/data/audios2/x" is
     * not taken as inside "/data/audios".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before doInBackground, so the flag holds for the whole
        // extraction.
        editor = prefs.edit();
        editor.putBoolean("is_extracting", true);
        editor.apply();

        try {
            if (isImage) {
                message = context.getResources().getString(R.string.extracting) + " " + pendingItemId + ".";
            } else if (!isImage) {
                message = context.getResources().getString(R.string.extracting) + " " + pendingDbName + ".";
            }

            // The final message in finishExtraction uses the same notification id 1.
            AppUtils.showNotification(context, message, 1);
        } catch (Exception e) {
            e.printStackTrace();
            editor = prefs.edit();
            editor.putBoolean("is_extracting", false);
            editor.apply();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs unzip2 through unzipInBackground off the main thread; the result is always null.
        return unzipInBackground(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs on the main thread after the background work, so the failed field is settled by
        // then.
        finishExtraction(v);
    }


}
