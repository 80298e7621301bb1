/*
 * Loads a drawable resource, returning null when resources is null and otherwise using the
 * overload with a null theme on Lollipop and later.
 */
package com.cydera.ui.compat;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.cydera.ui.util.SdkVersion;

public class DrawableCompat {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(Resources resources, int drawableId) {
        return resources == null ? null : SdkVersion.isLollipop() ? resources.getDrawable(drawableId, null) : resources.getDrawable(drawableId);
    }
}
