// Stand-in for Firebase Crash Reporting: report() writes the throwable to the log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
