/*
 * Shows a splash layout for one second, then opens the permissions screen when overlay drawing or
 * usage access is still missing, or else the settings screen. It finishes itself in both cases so
 * back does not return here, and it cancels the delayed step if the activity is destroyed first.
 */
package com.cydera.cornerfly.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cydera.cornerfly.R;
import com.cydera.ui.activity.BaseThemeActivity;
import com.cydera.ui.thread.MainHandler;

/**
 * The {@link Loading} activity.
 *
 */
public class Loading extends BaseThemeActivity {

    /**
     * Held so onDestroy can cancel the same runnable that onCreate scheduled.
     */
    private Runnable next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHandler.runDelayed(next = new Runnable() {
            @Override
            public void run() {
                if (Permissions.isMissingPermissions(Loading.this)) {
                    Permissions.launch(Loading.this);
                    finish();
                } else {
                    Settings.launch(Loading.this);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving within the second, for example with back, opens nothing.
        MainHandler.cancel(next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected int getColoringId() {
        return 20;
    }

    @Override
    protected Toolbar createToolbar() {
        return null;
    }

}
