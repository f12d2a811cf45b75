package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.util.Log;

/**
 * A plain recorder: screens, actions and events go to the log, no back end receives them.
 */
public class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";
    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    public void sendScreen(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void sendAction(String action) {
        Log.d(TAG, "action: " + action);
    }

    public void sendEvent(String label, String event) {
        Log.d(TAG, "event: " + event + " " + label);
    }
}
