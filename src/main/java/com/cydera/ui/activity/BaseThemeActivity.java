/*
 * Base activity that applies a Coloring theme and bar colors before inflating its layout, then
 * lets subclasses look up views and supply a toolbar. onCreate restores the Coloring from saved
 * state or builds it from getColoringId, applies it, sets the layout, calls initViews and installs
 * the toolbar as the action bar. onSaveInstanceState writes the same "coloring" key that
 * restoreColoring reads, so the choice survives recreation.
 */
package com.cydera.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cydera.ui.R;
import com.cydera.ui.theme.Coloring;
import com.cydera.ui.util.SdkVersion;

public abstract class BaseThemeActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected Coloring coloring;

    /**
     * Leaves coloring unchanged when there is no saved state, so onCreate then builds it from
     * getColoringId.
     */
    protected void restoreColoring(Bundle savedInstance) {
        if (savedInstance != null) {
            this.coloring = savedInstance.getParcelable("coloring");
        }
    }

    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        restoreColoring(savedInstance);
        // Must run before setContentView, because setTheme only affects views inflated after it.
        applyColoring(coloring == null ? Coloring.create(getApplicationContext(), getColoringId()) : coloring, false);

        // Integer.MIN_VALUE means the subclass sets no layout here.
        if (getLayoutId() != Integer.MIN_VALUE)
            setContentView(getLayoutId());

        // Runs after the layout is set, so overrides can look up views from it.
        initViews();

        toolbar = createToolbar();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null && SdkVersion.isLollipop() && hasToolbarShadow()) {
                getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.shadow_xl));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("coloring", coloring);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void applyColoring(Coloring coloring, boolean shallRecreateActivity) {
        this.coloring = coloring;
        // recreate saves instance state, which now holds the new coloring, and the new instance
        // picks it up in restoreColoring.
        if (shallRecreateActivity) {
            recreate();
        } else {
            setTheme(coloring.theme);
            applyBarColors(coloring);
            if (SdkVersion.isJellyBean() && useTransparentStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void applyBarColors(Coloring coloring) {
        if (SdkVersion.isLollipop()) {
            // Below Lollipop the bars keep their colors; the navigation bar always takes barColor,
            // even when the status bar is transparent.
            getWindow().setStatusBarColor(useTransparentStatusBar() ? Color.TRANSPARENT : coloring.barColor);
            getWindow().setNavigationBarColor(coloring.barColor);
        }
    }

    protected boolean useTransparentStatusBar() {
        return false;
    }

    protected boolean hasToolbarShadow() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract int getColoringId();

    protected abstract Toolbar createToolbar();
}
