/*
 * Sets a view's background with the call that the running API level offers, choosing the call
 * through SdkVersion.
 */
package com.cydera.ui.compat;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.cydera.ui.util.SdkVersion;

public class BackgroundUtil {

    /**
     * TargetApi marks the API 16 call as allowed for lint; the check below makes sure it runs only
     * on those levels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable drawable) {
        // setBackground exists from API 16 on. Older levels only have setBackgroundDrawable.
        if (SdkVersion.isJellyBean()) view.setBackground(drawable);
        else view.setBackgroundDrawable(drawable);
    }
}
