// Stand-in for GameAnalytics: logs the events, sends nothing.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GameAnalytics {
    /**
     * Ignores secretKey; GameAnalytics uses it to authenticate.
     */
    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.i("GameAnalytics", "initialized " + gameKey);
    }

    public static void addDesignEventWithEventId(String eventId) {
        Log.i("GameAnalytics", "design " + eventId);
    }
}
