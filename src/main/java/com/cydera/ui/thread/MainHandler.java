/*
 * Static helper that posts runnables to the main thread's Looper after a delay in milliseconds,
 * and cancels every pending post of a given runnable.
 */
package com.cydera.ui.thread;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void runDelayed(Runnable runnable, int delayedTime) {
        handler.postDelayed(runnable, delayedTime);
    }

    public static void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
