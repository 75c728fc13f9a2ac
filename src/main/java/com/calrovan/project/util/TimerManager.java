package com.calrovan.project.util;

import android.util.Log;

/**
 * Measures the time between startTimer and stopTimer.
 */
public class TimerManager {

    private static final String TAG = "TimerManager";
    private long startTime;
    private long timeout;

    public void startTimer() {
        startTime = System.currentTimeMillis();
    }

    public void stopTimer(String tag) {
        timeout = System.currentTimeMillis() - startTime;
        Log.d(TAG, tag + ": " + timeout + " ms");
    }

    /**
     * @return milliseconds between the last startTimer and stopTimer
     */
    public long getTimeout() {
        return timeout;
    }
}
