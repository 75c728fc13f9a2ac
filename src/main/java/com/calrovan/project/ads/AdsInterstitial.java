package com.calrovan.project.ads;

import android.content.Context;

import com.calrovan.project.interfaces.InterstitialBackListener;

/**
 * The step before an action (opening a URL, after a download). The interstitial ad network is not
 * rebuilt here, so no ad ever shows: the step is over at once and the listener is called.
 */
public class AdsInterstitial {

    public AdsInterstitial(Context context) {
    }

    /**
     * withProgress would show a progress dialog while an ad loads; with no ad to load there is
     * nothing to wait for. A null listener is allowed.
     */
    public void showInterstitialWithProgress(boolean withProgress, InterstitialBackListener listener) {
        if (listener != null) {
            listener.onCallMethod();
        }
    }
}
