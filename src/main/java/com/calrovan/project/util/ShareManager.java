package com.calrovan.project.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.calrovan.project.R;
import com.google.firebase.crash.FirebaseCrash;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sharing of content with its picture.
 */
public class ShareManager {

    /**
     * execute(imageUrl) fetches the picture into the app's cache and offers it, with the text,
     * to the apps that take ACTION_SEND. Of a comma-separated list of links the first is used.
     * When the picture can't be fetched the text alone is sent.
     */
    public static class ShareTask extends AsyncTask<String, Void, File> {

        private Context context;
        private String text;

        public ShareTask(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        /**
         * Shares the picture only.
         */
        public ShareTask(Context context) {
            this(context, null);
        }

        @Override
        protected File doInBackground(String... params) {
            String imageUrl = params[0].replaceAll("\\s+", "").split(",")[0];
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = new File(dir, "share_image.png");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(in, out);
                }
                return file;
            } catch (Exception e) {
                FirebaseCrash.report(e);
                return null;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(File file) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (file != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                intent.setType("text/plain");
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }
}
