/*
 * Splash screen that times startup, loads the master JSON data and then routes to the intro or the
 * main screen. onCreate starts the timer, relaxes the thread policy and reads the premium flag
 * into Variables. It then either runs JsonParseTask on data-master.json or, when offline, shows a
 * dialog whose buttons end the screen. JsonParseTask registers this activity as the parser's
 * callback, and callingBack stops the timer, reports the elapsed time and opens the next activity.
 */
package com.calrovan.project.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.calrovan.project.R;
import com.calrovan.project.json.JsonDataParser;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.TimerManager;
import com.calrovan.project.util.Variables;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import android.support.v7.app.AlertDialog;

public class ActivityLoading extends ActivityAppParrent implements JsonDataParser.CallbackJson {

    private static final String TAG = "ActivityLoading";

    /**
     * Default shared preferences, read for the premium flag at startup and for the first-launch
     * flag when routing.
     */
    private SharedPreferences prefs;
    /**
     * Started first in onCreate, so the measured time covers layout, setup and data loading.
     */
    private TimerManager timerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timerManager = new TimerManager();
        timerManager.startTimer();
        initHideStatusBar();
        setContentView(R.layout.activity_loading);
        initThreadPolicy();
        initSharedPreference();
        if (isOnline(this)) {
            new JsonParseTask(this).execute("data-master.json");
        } else {
            noConnectionDialog(this);
        }
    }

    /**
     * Alternative data source: it resolves a download URL for data-master.json in Firebase Storage
     * and runs the same parse task with that URL. A failure here is only logged, so nothing routes
     * onward in that case.
     */
    private void initFireBaseStorage() {
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-storage.example").child("data-master.json").getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.d(TAG, "FirebaseStorage: Success " + uri);
                        new JsonParseTask(ActivityLoading.this).execute(uri.toString());
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "FirebaseStorage: Exception " + e);
            }
        });
    }

    private void initThreadPolicy() {
        // Allows every operation, network access included, on the main thread for code that runs
        // there.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    private void initSharedPreference() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Keeps the current Variables.isPremium value when the preference has never been saved.
        Variables.isPremium = prefs.getBoolean(getString(R.string.premium_pref), Variables.isPremium);
    }

    @Override
    public void callingBack() {
        timerManager.stopTimer("LoadingFinish");
        Helper.sendEventAnalytics(this, "Main", "LoadingTime", String.valueOf(timerManager.getTimeout()));
        Log.d(TAG, "LoadingTime: " + timerManager.getTimeout());
        // The first-launch value defaults to 1, so a fresh install sees the intro, while any other
        // stored value goes to the main screen.
        if (prefs.getInt(getString(R.string.first_launch_pref), 1) == 1) {
            Helper.openActivity(this, ActivityIntro.class);
        } else {
            Helper.openActivity(this, ActivityMain.class);
        }
        // Finishing removes the loading screen, so going back from the next screen does not return
        // to it.
        finish();
    }

    public class JsonParseTask extends AsyncTask<String, String, Void> {

        Context context;
        JsonDataParser jsonRemote;

        /**
         * Stores the context, although doInBackground builds the parser from ActivityLoading.this.
         */
        private JsonParseTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected Void doInBackground(String... urls) {
            // The parser and its callback are created on the background thread. A malformed
            // file (no object) or incomplete data is printed, and the screen still routes onward
            // with the sections read so far.
            jsonRemote = new JsonDataParser(ActivityLoading.this);
            jsonRemote.registerCallback(ActivityLoading.this);
            try {
                JSONObject data = jsonRemote.getJsonObjectFromStorage(urls[0]);
                if (data == null) throw new JSONException("No JSON object in " + urls[0]);
                jsonRemote.getJsonMainData(data);
            } catch (JSONException e) {
                e.printStackTrace();
                callingBack();
            }
            Log.d(TAG, "doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            Log.d(TAG, "onPostExecute");
        }
    }

    /**
     * Non-cancelable dialog with two exits: Enable opens the Wi-Fi settings and closes this
     * screen, and Cancel just closes it. In neither case does this screen retry loading.
     */
    private void noConnectionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.network_dialog_title))
                .setMessage(R.string.network_dialog_description)
                .setCancelable(false)
                .setPositiveButton(R.string.enable,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                context.startActivity(intent);
                                dialog.cancel();
                                finish();
                            }
                        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network yields null and counts as offline, and so does a network that exists
        // but is not connected.
        return ni != null && ni.isConnected();
    }
}
