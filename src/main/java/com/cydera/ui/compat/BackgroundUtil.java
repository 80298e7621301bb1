package com.cydera.ui.compat;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cydera.ui.util.SdkVersion;

public class BackgroundUtil {

    @TargetApi(16)
    public static void setBackground(View view, Drawable drawable) {
        // setBackground exists from API 16 on. Older levels only have setBackgroundDrawable.
        if (SdkVersion.isJellyBean()) view.setBackground(drawable);
        else view.setBackgroundDrawable(drawable);
    }
}
