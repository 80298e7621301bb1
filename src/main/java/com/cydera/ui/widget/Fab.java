/*
 * A Button that shows and hides by scaling about its center, either animated or at once, and turns
 * fully gone when hidden.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cydera.ui.Button;

/**
 * A round button that scales in and out of view.
 */
public class Fab extends Button {

    public Fab(Context context) {
        this(context, null);
    }

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            // Animates from the scale the view has now, so a hide that was cut short grows back
            // from its current size.
            animate().scaleX(1f).scaleY(1f).start();
        } else {
            // Without animation the scale is set directly, so a button left scaled down by an
            // animated hide comes back at full size.
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    /**
     * Without animation the button is gone at once. A show started meanwhile cancels the end
     * action, so the button stays.
     */
    public void hide(boolean animate) {
        if (animate) {
            animate().scaleX(0f).scaleY(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }).start();
        } else {
            setVisibility(GONE);
        }
    }
}
