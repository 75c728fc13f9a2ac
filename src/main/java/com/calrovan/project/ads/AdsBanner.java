/*
 * Holds one smart-banner AdView, created in the constructor, and places it into a caller's
 * LinearLayout when asked. initBannerAds adds and loads the banner only when the layout is empty
 * and the user is not premium, so repeated calls never stack banners. A failed load hides the view
 * and empties the layout. destroyBannerAds destroys the AdView and clears the layout.
 */
package com.calrovan.project.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovan.project.util.Variables;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class AdsBanner {

    private AdView adView;

    public AdsBanner(Context context) {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");

        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    public void initBannerAds(final LinearLayout linearLayout) {
        // The empty-layout check keeps the same adView from being added twice; it also means a
        // layout that already holds any other child never gets an ad.
        if (linearLayout.getChildCount() == 0 && !Variables.isPremium) {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.addView(adView);

            // request built with the registered test devices
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("6F752374A4F20A8C08C914008EEF33A1")
                    .addTestDevice("C1E0D80B87BCBBC09747E175E30DF34C")
                    .addTestDevice("0B1729EC1A4F94BBF1AB5581FC45F962")
                    .addTestDevice("5B4B0D29C1E9A7B59EDE07C1CE94EC9A")
                    .build();

            adView.loadAd(adRequest);

            // The listener is attached after loadAd is called. Because a failure empties the
            // layout, a later initBannerAds call passes the empty check and adds and loads the
            // same adView again.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    linearLayout.removeAllViews();
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

            });
        }
    }

    /**
     * Removes every child of the layout, including views this class did not add.
     */
    public void destroyBannerAds(LinearLayout linearLayout) {
        if (adView != null) {
            adView.destroy();
        }
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
    }
}
