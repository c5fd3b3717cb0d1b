// Stand-in for Google Analytics v2 (no network): logs each activity start and stop it is told of.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static EasyTracker instance;

    public static EasyTracker getInstance() {
        if (instance == null) instance = new EasyTracker();
        return instance;
    }

    /** Nothing is sent, so the context is not kept. */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
        Log.i("EasyTracker", "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i("EasyTracker", "activityStop " + activity.getClass().getSimpleName());
    }
}
