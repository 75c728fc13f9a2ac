package com.calrovan.project.ads;

import android.content.Context;

import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.util.ProgressDialogManager;
import com.calrovan.project.util.Variables;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The full-screen ad step before an action (opening a URL, after a download). The listener is
 * called once the ad is closed or could not load, so the action goes on after it.
 */
public class AdsInterstitial {

    private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";

    private Context context;
    private InterstitialAd interstitialAd;

    public AdsInterstitial(Context context) {
        this.context = context;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);
    }

    /**
     * Loads the ad and shows it once loaded; withProgress shows a progress dialog while it loads.
     * Premium users get no ad and the listener at once. A null listener is allowed.
     */
    public void showInterstitialWithProgress(boolean withProgress, final InterstitialBackListener listener) {
        if (Variables.isPremium) {
            callBack(listener);
            return;
        }
        final ProgressDialogManager progressDialog = new ProgressDialogManager(context);
        if (withProgress) {
            progressDialog.showProgressDialog();
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                progressDialog.dismissProgressDialog();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                progressDialog.dismissProgressDialog();
                callBack(listener);
            }

            @Override
            public void onAdClosed() {
                callBack(listener);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void callBack(InterstitialBackListener listener) {
        if (listener != null) {
            listener.onCallMethod();
        }
    }
}
