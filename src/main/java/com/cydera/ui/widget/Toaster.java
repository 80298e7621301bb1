/*
 * Shows a short toast with the text of the given string resource.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }
}
