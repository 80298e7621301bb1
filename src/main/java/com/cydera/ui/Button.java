/*
 * An AppCompatButton whose three constructors pass straight to the parent, so it can be inflated
 * from layouts or created in code; Fab builds on it.
 */
package com.cydera.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A text button; the dialogs and screens set its text, text color and click listener.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
