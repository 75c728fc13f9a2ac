package com.calrovan.project.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.calrovan.project.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Small app-wide actions: opening apps and screens, share/rate/suggest, analytics and view helpers.
 */
public class Helper {

    private static final String TAG = "Helper";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static boolean checkAppInDevice(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the launch activity of an installed package; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.d(TAG, "openApp: no launch intent for " + packageName);
            return;
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
    }

    public static void openActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public static void initShareApplication(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n"
                + STORE_URL + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Opens this app's store page (the store app, else the web page) and remembers that the user
     * was sent there, so the rating prompt is not shown again.
     */
    public static void initRateApplication(Context context) {
        Variables.isAppreciatedPref = true;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.appreciated_pref), true).apply();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(STORE_URL + context.getPackageName())));
        }
    }

    /**
     * A mail to the developer address with the suggestion subject.
     */
    public static void suggestFile(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.suggest_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + ": "
                + context.getString(R.string.suggest_subject));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.suggest_title)));
    }

    /**
     * Logs the event under the category name with its action and label as parameters.
     */
    public static void sendEventAnalytics(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(category, params);
    }

    /**
     * @return key + "_" + the device language (e.g. "mod_text_description_ru") when the JSON
     * holds that key, else key
     */
    public static String checkLocaleJsonString(JSONObject jsonObject, String key) {
        String localeKey = key + "_" + Locale.getDefault().getLanguage();
        return jsonObject.has(localeKey) ? localeKey : key;
    }

    public static String onVerificationString(String text) {
        return text == null ? "" : text;
    }

    /**
     * A URL without a scheme gets "http://".
     */
    public static String onVerificationUrl(String url) {
        if (!url.contains("://")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Shows the bar while the image loads and hides it once loading ends in any way.
     */
    public static SimpleImageLoadingListener getSimpleImageLoadingListener(final ProgressBar progressBar) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    public static void setBackgroundButton(Button button) {
        button.setBackgroundResource(R.drawable.button_background);
    }

    public static void setBackgroundSuccessButton(Button button) {
        button.setBackgroundResource(R.drawable.button_success);
    }

    /**
     * @return the decoded asset, or null when it can't be read
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream inputStream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            FirebaseCrash.report(e);
            return null;
        }
    }
}
