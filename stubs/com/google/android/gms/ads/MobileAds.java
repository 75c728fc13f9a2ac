// Stand-in for the Google Mobile Ads MobileAds entry point: initialize only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize: " + applicationId + " (stand-in, no ad network)");
    }
}
