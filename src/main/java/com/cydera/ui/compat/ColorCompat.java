/*
 * Reads a color resource, using the theme-aware overload with no theme on Marshmallow and later,
 * and the older one below.
 */
package com.cydera.ui.compat;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;

import com.cydera.ui.util.SdkVersion;

public class ColorCompat {

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(Resources resources, int colorId) {
        return SdkVersion.isMarshmallow() ? resources.getColor(colorId, null) : resources.getColor(colorId);
    }
}
