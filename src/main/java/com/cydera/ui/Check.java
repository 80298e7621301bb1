/*
 * An AppCompatCheckBox whose three standard constructors are forwarded unchanged, so layouts can
 * inflate it and code can create it.
 */
package com.cydera.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The check box of SettingCheck.
 */
public class Check extends AppCompatCheckBox {

    public Check(Context context) {
        super(context);
    }

    public Check(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Check(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
