// Stand-in for the Google Mobile Ads InterstitialAd: loads no ad and says so by calling its
// listener's onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper; it never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posted, as a network answer comes later, so the caller's progress dialog shows first.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: no ad network here (" + adUnitId + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "show: no ad loaded");
    }
}
