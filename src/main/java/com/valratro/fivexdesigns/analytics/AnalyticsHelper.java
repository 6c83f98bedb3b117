package com.valratro.fivexdesigns.analytics;

import android.content.Context;

import com.valratro.fivexdesigns.utils.Logger;

/**
 * The app's analytics. Analytics services are not rebuilt here: this is a plain stand-in that only logs.
 */
public class AnalyticsHelper {
    private static final String TAG = "Analytics";

    /**
     * Writes one log line under TAG: category, action and label joined by slashes.
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        Logger.log(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void sendScreen(Context context, String screen) {
        Logger.log(TAG, "screen " + screen);
    }
}
