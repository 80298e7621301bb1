/*
 * Builds a background that changes color with the pressed state, from two color ints.
 */
package com.cydera.ui.graphics;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorStates {

    /**
     * Shows pressed while the view is pressed, and normal otherwise.
     */
    public static Drawable create(int normal, int pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        // An empty state set matches every state, and StateListDrawable takes the first match in
        // the order added, so this entry must stay after the pressed one.
        states.addState(new int[]{}, new ColorDrawable(normal));
        return states;
    }
}
