package com.calrovan.project.ads;

import android.content.Context;
import android.view.View;

import com.calrovan.project.elements.Element;
import com.calrovan.project.elements.ElementNative;
import com.calrovan.project.util.Variables;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Native ad slot: a full-width ad view whose height is the phone or the tablet height. The ad
 * starts loading on construction; callers set the listener right after.
 */
public class AdsNative {

    private static final String NATIVE_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final int NATIVE_HEIGHT_PHONE = 320;
    private static final int NATIVE_HEIGHT_TABLET = 600;

    private AdView adView;

    public AdsNative(Context context) {
        this(context, NATIVE_ID, NATIVE_HEIGHT_PHONE, NATIVE_HEIGHT_TABLET);
    }

    public AdsNative(Context context, String nativeID, int nativeHeightPhone, int nativeHeightTablet) {
        // A tablet is a screen of 600dp or more on its shortest side.
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        adView = new AdView(context);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, isTablet ? nativeHeightTablet : nativeHeightPhone));
        adView.setAdUnitId(nativeID);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The view that goes into the ad container; the ad view itself.
     */
    public View getNativeAdView() {
        return adView;
    }

    public AdView getAdView() {
        return adView;
    }

    /**
     * Returns a new list with a native ad element inserted at each position of the array, in the
     * array's order, so ascending positions are the ads' final positions. Positions past the end
     * are skipped. Premium users and a missing array get the list unchanged.
     */
    public static List<Element> addNativeAdsToList(Context context, List<Element> list, JSONArray jsonArray) {
        if (Variables.isPremium || jsonArray == null) return list;
        List<Element> elements = new ArrayList<>(list);
        for (int i = 0; i < jsonArray.length(); i++) {
            int position = jsonArray.optInt(i, -1);
            if (position >= 0 && position <= elements.size()) {
                elements.add(position, new ElementNative(context));
            }
        }
        return elements;
    }
}
