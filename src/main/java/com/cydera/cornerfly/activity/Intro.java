/*
 * Intro screen with one close button. When the activity finishes, whether through that button or
 * through back, it records in IntroSettings that the intro has been shown.
 */
package com.cydera.cornerfly.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.ui.activity.BaseThemeActivity;

/**
 * What the app does and the two permissions it needs. Settings opens it until it has been closed
 * once.
 */
public class Intro extends BaseThemeActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, Intro.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing makes the following onPause see isFinishing true, which is what
                // records the flag.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing by the button or by back both count as shown; a recreation does not.
        if (isFinishing()) {
            // A settings object is made just to write the flag and is stopped at once, so none is
            // kept past this call.
            PrefsBase.IntroSettings introSettings = new PrefsBase.IntroSettings(getApplicationContext());
            introSettings.setIntroShown(true);
            introSettings.stopListening();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intro;
    }

    @Override
    protected int getColoringId() {
        return 9;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
