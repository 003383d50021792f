// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK: served, but its events go to Facebook's
// servers, which can't be had here). Events are written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + (parameters != null ? " " + parameters : ""));
    }
}
