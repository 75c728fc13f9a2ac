/*
 * Saves content into folders under external storage: text files, downloaded files (a zip is also
 * unpacked) and bitmaps as PNG. The two AsyncTasks run in the platform's order: onPreExecute on
 * the UI thread, doInBackground on a worker thread, then onPostExecute back on the UI thread. The
 * file field is set when a task is built or during the background step, and onPostExecute reads it
 * afterwards. Both tasks hand that file and a success flag to an optional DownloadInterface, and
 * failures are reported to crash reporting rather than thrown.
 */
package com.calrovan.project.util.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.calrovan.project.ads.AdsInterstitial;
import com.calrovan.project.elements.ElementList;
import com.calrovan.project.interfaces.DownloadInterface;
import com.calrovan.project.util.ProgressDialogManager;
import com.google.firebase.crash.FirebaseCrash;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads and writes files into the external storage, where the game reads them.
 */
public class FileManager {

    private static final String TAG = "FileManager";

    /**
     * Writes text into a new file, creating its folders. Returns false when it can't be written.
     */
    public static boolean createNewFile(File file, String text) {
        // The file needs a parent path, because getParentFile() is null for a bare name; mkdirs'
        // result is ignored, so a folder that can't be made shows up as the IOException below.
        file.getParentFile().mkdirs();
        // FileWriter truncates an existing file, so old content is replaced, not appended to.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            FirebaseCrash.report(e);
            return false;
        }
    }

    /**
     * Unpacks a zip into a folder.
     */
    private static void unzip(File zipFile, File folder) throws IOException {
        // Each entry name is resolved against folder, so an entry "a/b.txt" lands in
        // folder/a/b.txt.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made here too, because a zip may list a file before its
                    // directory entry, or have no directory entry at all.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // ZipInputStream reads only to the end of the current entry, so each
                        // target gets just its own bytes, and the outer stream stays open for the
                        // next getNextEntry.
                        IOUtils.copy(zip, out);
                    }
                }
            }
        }
    }

    /**
     * execute(url) downloads the url into the external storage folder of the element (or the
     * given folder) under the element's file name, else the url's last segment. A .zip is
     * unpacked into that folder and kept (a launcher may import it). downloadComplete gets the
     * downloaded file; an element with ads shows the interstitial step afterwards.
     */
    public static class DownloadFileAsync extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private String folder;
        /**
         * An empty or null name makes doInBackground take the url's last path segment instead.
         */
        private String fileName = "";
        private boolean isAds;
        private DownloadInterface downloadInterface;
        private ProgressDialogManager progressDialog;
        /**
         * Set in doInBackground and read in onPostExecute; it stays null if the task fails before
         * the name is resolved.
         */
        private File file;

        public DownloadFileAsync(Context context, ElementList elementList) {
            this(context, elementList, null);
        }

        public DownloadFileAsync(Context context, ElementList elementList, DownloadInterface downloadInterface) {
            this(context, elementList.getPathSavedFile(), downloadInterface);
            this.fileName = elementList.getNameSavedFile();
            this.isAds = elementList.isAds();
        }

        /**
         * Built this way, fileName stays empty, so the name comes from the url, and isAds stays
         * false.
         */
        public DownloadFileAsync(Context context, String folder, DownloadInterface downloadInterface) {
            this.context = context;
            this.folder = folder;
            this.downloadInterface = downloadInterface;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is made on the UI thread before the background work starts, and
            // onPostExecute closes it whatever the result.
            progressDialog = new ProgressDialogManager(context);
            progressDialog.showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            HttpURLConnection connection = null;
            try {
                // For a url whose path ends in /files/pack.zip and no element name, name is
                // "pack.zip". A url with no path gives a null name, and the File constructor then
                // throws, which the catch below turns into false.
                String name = fileName != null && !fileName.isEmpty() ? fileName : Uri.parse(url).getLastPathSegment();
                file = new File(dir, name);
                dir.mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // getResponseCode sends the request. Any code but 200 returns false before the
                // file is written, yet file already holds the target path for the listener.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "download " + url + ": HTTP " + connection.getResponseCode());
                    return false;
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(in, out);
                }
                // The check ignores case, so "Pack.ZIP" is unpacked too. The zip stays in dir
                // beside its contents, and an unzip failure makes the whole task report false.
                if (name.toLowerCase().endsWith(".zip")) {
                    unzip(file, dir);
                }
                return true;
            } catch (Exception e) {
                // Any exception, including a malformed url, ends here with false.
                FirebaseCrash.report(e);
                return false;
            } finally {
                // This runs on every path, including the early return for a non-200 code.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is closed before the listener runs, so the callback never runs under it.
            progressDialog.dismissProgressDialog();
            if (downloadInterface != null) {
                downloadInterface.downloadComplete(file, success);
            }
            // For ad elements the interstitial follows whether or not the download succeeded.
            if (isAds) {
                new AdsInterstitial(context).showInterstitialWithProgress(true, null);
            }
        }
    }

    /**
     * execute() writes the bitmap as PNG into the external storage folder under the given name,
     * then calls downloadComplete.
     */
    public static class DownloadBitmapStorage extends AsyncTask<Void, Void, Boolean> {

        private Bitmap bitmap;
        private File file;
        private DownloadInterface downloadInterface;

        public DownloadBitmapStorage(Context context, Bitmap bitmap, String folder, String name,
                                     DownloadInterface downloadInterface) {
            this.bitmap = bitmap;
            // The target path is fixed at construction, under the external storage root.
            this.file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
            this.downloadInterface = downloadInterface;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // compress returns false when the bitmap can't be encoded; PNG is lossless, so the
                // quality value 100 has no effect.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // For example, the file can't be opened when its folder could not be made.
                FirebaseCrash.report(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (downloadInterface != null) {
                // Unlike the download task, file is never null here.
                downloadInterface.downloadComplete(file, success);
            }
        }
    }
}
