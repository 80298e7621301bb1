/*
 * Tells whether the running device is at or above API 16, 21 or 23, for callers that choose a code
 * path by platform level.
 */
package com.cydera.ui.util;

import android.os.Build;

public class SdkVersion {

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
