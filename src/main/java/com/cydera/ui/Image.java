/*
 * An AppCompatImageView whose shorter constructors chain to the three-argument one with null
 * attributes and style 0. It adds one tinting method that returns the view, so calls can be
 * chained.
 */
package com.cydera.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that can be tinted with a primary color.
 */
public class Image extends AppCompatImageView {

    public Image(Context context) {
        this(context, null);
    }

    public Image(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Image(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * SRC_IN keeps the image's shape and paints it in the color.
     */
    public Image setColoringPrimary(int color) {
        // Replaces any color filter set before; the drawable itself is left unchanged.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return this;
    }
}
