/*
 * Screen whose one button starts the Play purchase of product.donate. The GoogleEcommerce client
 * is created in onCreate and driven by the activity's lifecycle: results are forwarded from
 * onActivityResult, resume and pause decide whether its callbacks run at once or are held, and
 * destroy unbinds the billing service.
 */
package com.cydera.cornerfly.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.ecommerce.GoogleEcommerce;
import com.cydera.ui.activity.BaseThemeActivity;

/**
 * A donation: its button buys product.donate the way Upgrade buys the upgrade.
 */
public class Donate extends BaseThemeActivity {

    private GoogleEcommerce ecommerce;

    public static void start(Context context) {
        context.startActivity(new Intent(context, Donate.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding to the billing service starts here; until it connects, a tap on the button does
        // nothing, because purchase returns while there is no service.
        ecommerce = new GoogleEcommerce(this, "YOUR_BASE64_LICENSE_KEY");
        // Every method of the default callback is empty, so this screen reacts to no billing
        // event.
        ecommerce.setCallback(new GoogleEcommerce.DefaultCallback());

        findViewById(R.id.donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through onActivityResult.
                ecommerce.purchase("product.donate");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding a purchase made here is recorded only when purchases are read
        // again on the next resume.
        ecommerce.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs callbacks held while paused, then reads the owned purchases again.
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
        // Unbinds the service, so no purchase can start after this.
        ecommerce.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_donate;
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
