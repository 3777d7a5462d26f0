/*
 * Keeps a static reference to the running Application, set in onCreate, so getInstance returns
 * null until onCreate has run. trackEvent and trackException only write to the device log under
 * the tag MyApplication, and the tests read that tag back.
 */
package com.jalsavex.morse.flashlight.analytics;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application. It keeps the running instance for getInstance and records each tracked
 * event and exception in the device log.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    private static MyApplication myInstance;

    public static synchronized MyApplication getInstance() {
        return myInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myInstance = this;
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void trackException(Exception e) {
        Log.w(TAG, "exception", e);
    }
}
