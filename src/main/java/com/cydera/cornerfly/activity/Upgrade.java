/*
 * Upgrade screen whose button starts the purchase of the upgrade product through GoogleEcommerce
 * with its default callback. The billing object follows the activity lifecycle: resume, pause and
 * destroy are forwarded to it, and onActivityResult passes results back so a purchase can
 * complete.
 */
package com.cydera.cornerfly.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.ecommerce.GoogleEcommerce;
import com.cydera.ui.Text;
import com.cydera.ui.activity.BaseThemeActivity;

/**
 * The {@link Upgrade} activity.
 *
 */
public class Upgrade extends BaseThemeActivity {

    private GoogleEcommerce ecommerce;

    /**
     * Launches the activity.
     *
     * @param context The context
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, Upgrade.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow is shown only when an action bar exists; taps on it are handled in
        // onSupportNavigateUp.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ecommerce = new GoogleEcommerce(this, "YOUR_BASE64_LICENSE_KEY");
        // With the default callback, this screen takes no action of its own on product or purchase
        // events.
        ecommerce.setCallback(new GoogleEcommerce.DefaultCallback());

        ((Text) findViewById(R.id.features)).setTypeface(null, Typeface.BOLD);
        ((Text) findViewById(R.id.advertise)).setTypeface(null, Typeface.BOLD);

        findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new purchase request for the upgrade product.
                ecommerce.purchase("product.upgrade");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ecommerce.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ecommerce.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ecommerce.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ecommerce.destroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back; any exception from onBackPressed is swallowed, and true is still
        // returned so the event counts as handled.
        try {
            onBackPressed();
        } catch (Exception e) {
            // Do nothing
        }
        return true;
    }

    @Override
    protected boolean hasToolbarShadow() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upgrade;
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
