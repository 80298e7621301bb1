// Stand-in for Crashlytics crash reporting, which is not served here: exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Only logException here; Crashlytics also has log, setString and more.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException()", throwable);
    }
}
