/*
 * Detects whether the status bar and navigation bar are showing. It places zero-size, untouchable
 * overlay windows in the four screen corners and reads where the system placed them. startAnalysis
 * posts one check on the main thread, so callers call it again for each new check. Each check
 * compares the measured DecorState with the last one and broadcasts ACTION_SCREEN_CHANGE inside
 * this app only when a bar changed. destroy cancels a pending check and removes the windows; later
 * checks then return early.
 */
package com.cydera.cornerfly.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.system.NavigationBarUtils;

import java.io.Serializable;

public class ScreenMonitor {

    public static class DecorState implements Serializable {
        /**
         * Both bars start as visible, so the first check broadcasts only if it finds a bar hidden.
         */
        public boolean statusBarVisible = true;
        public boolean navBarVisible = true;

        public boolean isStatusBarHidden() {
            return !statusBarVisible;
        }

        public boolean isNavBarHidden() {
            return !navBarVisible;
        }

        public boolean isFullscreen() {
            return !statusBarVisible && !navBarVisible;
        }

        @Override
        public String toString() {
            return "Decor{" +
                    "statusbar=" + statusBarVisible +
                    ", navbar=" + navBarVisible +
                    '}';
        }
    }
    /**
     * Static and bound to the main looper, so every check runs on the UI thread whichever thread
     * calls startAnalysis.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private View topLeftView;
    private View topRightView;
    private View bottomLeftView;
    private View bottomRightView;
    /**
     * The last measured state. A broadcast goes out only when a new measurement differs in either
     * bar.
     */
    private DecorState lastDecor;
    private Runnable pollTask;
    private WindowManager windowManager;
    /**
     * Set by destroy. It makes a second destroy return at once, and makes any check posted later
     * return without measuring.
     */
    private boolean stopped;

    public ScreenMonitor(Context context) {
        this.context = context;
        this.lastDecor = new DecorState();
        topLeftView = new View(context);
        bottomLeftView = new View(context);
        bottomRightView = new View(context);
        topRightView = new View(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // Each corner gets its own overlay window. A failure here is printed, and the checks
            // then do nothing, as views that were not added can't be measured.
            windowManager.addView(topLeftView, createLayoutParams(Gravity.TOP | Gravity.START));
            windowManager.addView(topRightView, createLayoutParams(Gravity.TOP | Gravity.END));
            windowManager.addView(bottomRightView, createLayoutParams(Gravity.BOTTOM | Gravity.END));
            windowManager.addView(bottomLeftView, createLayoutParams(Gravity.BOTTOM | Gravity.START));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ScreenMonitor startAnalysis() {
        handler.postDelayed(pollTask = new Runnable() {
            public void run() {
                // Returns if destroyed or if the windows were never attached. Only the top-left
                // and bottom-right windows are actually measured.
                if (stopped == true || topLeftView == null || topRightView == null
                        || bottomRightView == null || bottomLeftView == null
                        || topLeftView.getParent() == null || bottomRightView.getParent() == null) return;
                DecorState decorState = new DecorState();
                // The real rotation is used only where the phone resource flag is true; otherwise
                // the check treats the display as rotation 0.
                int rotation = topLeftView.getContext().getResources().getBoolean(R.bool.phone)
                        ? NavigationBarUtils.getDisplayRotation(topLeftView.getContext()) : Surface.ROTATION_0;
                Point screenSize = screenSize();
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        // The corner views are pushed away from the screen edges by visible bars.
                        Point topLeft = locateView(topLeftView);
                        // Example: with a 24 px status bar shown, the top-left view sits at y=24,
                        // so the bar is visible. At y=0 it counts as hidden.
                        decorState.statusBarVisible = topLeft.height != 0;

                        Point bottomRight = locateView(bottomRightView);
                        // Example: on a 1920 px tall screen, a bottom-right view at y=1920 means
                        // no bar below it. At y=1776, a 144 px navigation bar is showing.
                        decorState.navBarVisible = bottomRight.height != screenSize.height;
                        break;
                    // For 90 and 270 degrees both bars are reported visible without measuring.
                    default:
                        decorState.statusBarVisible = true;
                        decorState.navBarVisible = true;
                        break;
                }

                Log.i("Screen", "analyse() " + decorState);

                if (context != null && (lastDecor.navBarVisible != decorState.navBarVisible
                        || lastDecor.statusBarVisible != decorState.statusBarVisible)) {
                    context.sendBroadcast(new Intent("com.cydera.cornerfly.ACTION_SCREEN_CHANGE")
                            .setPackage(context.getPackageName()).putExtra(
                            "com.cydera.cornerfly.EXTRA_DECOR", decorState));
                }

                lastDecor = decorState;
            }
        }, lastDecor.isStatusBarHidden() && lastDecor.isNavBarHidden() ? 500 : 300);
        return this;
    }

    public void destroy() {
        if (stopped == true) return;
        handler.removeCallbacks(pollTask);
        stopped = true;
        // Each removal is guarded by getParent, so windows that failed to attach are skipped.
        try {
            if (topLeftView.getParent() != null) windowManager.removeView(topLeftView);
            if (bottomLeftView.getParent() != null) windowManager.removeView(bottomLeftView);
            if (bottomRightView.getParent() != null) windowManager.removeView(bottomRightView);
            if (topRightView.getParent() != null) windowManager.removeView(topRightView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        topLeftView = null;
        bottomLeftView = null;
        bottomRightView = null;
        topRightView = null;
        windowManager = null;
        context = null;
    }

    private Point screenSize() {
        Point point;
        try {
            point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics gives the full display height including bar areas, which the
                // bottom-right comparison is made against. Older versions fall back to getMetrics.
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                point.width = displayMetrics.widthPixels;
                point.height = displayMetrics.heightPixels;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                point.width = displayMetrics.widthPixels;
                point.height = displayMetrics.heightPixels;
            }
        } catch (Exception e) {
            // On failure both sizes are 0.
            point = new Point();
        }
        return point;
    }

    private Point locateView(View view) {
        try {
            Point point = new Point();
            // getLocationOnScreen writes x and then y into the array. A failure returns 0,0, which
            // the check reads as a hidden status bar.
            int[] location = {-1, -1};
            view.getLocationOnScreen(location);
            point.width = location[0];
            point.height = location[1];
            return point;
        } catch (Exception e) {
            return new Point();
        }
    }

    private WindowManager.LayoutParams createLayoutParams(int gravity) {
        // Zero size, not focusable and not touchable, so the windows show nothing and take no
        // input. From O on, overlays must use TYPE_APPLICATION_OVERLAY.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, 0,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * Used both as a size and as a position, with x in width and y in height. Both default to 0.
     */
    public static class Point {
        public int width;
        public int height;
    }
}
