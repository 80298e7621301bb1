/*
 * Guides the user through granting overlay drawing and usage access, and provides the static
 * checks that other screens use to decide whether to route here. Tapping a switch only opens the
 * matching system settings page and changes nothing itself. On each resume, the fab appears only
 * when both grants are present, and half a second later both switches are refreshed from the real
 * grant state. The fab moves on to the settings screen and closes this one.
 */
package com.cydera.cornerfly.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.manager.ForegroundMonitor.UsageStatsResolver;
import com.cydera.ui.activity.BaseThemeActivity;
import com.cydera.ui.setting.SettingSwitch;
import com.cydera.ui.widget.Fab;
import com.cydera.ui.widget.Toaster;

/**
 * The {@link Permissions} activity.
 *
 */
@TargetApi(Build.VERSION_CODES.M)
public class Permissions extends BaseThemeActivity {

    /**
     * Static and bound to the main looper, so the refresh runs on the UI thread; onDestroy removes
     * the pending refresh for this instance.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private SettingSwitch overlaySwitch;
    private SettingSwitch usageSwitch;

    private Fab fab;

    /**
     * Reads the actual grants rather than trusting the switch position, since a tap only opens a
     * system page where the user may still refuse.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            overlaySwitch.setCheckedSilently(hasOverlayPermission(getApplicationContext()));
            usageSwitch.setCheckedSilently(hasUsageAccess(getApplicationContext()));
        }
    };

    /**
     * Launches the activity.
     *
     * @param context The context
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, Permissions.class));
    }

    public static boolean hasOverlayPermission(Context context) {
        // Below Android M, overlays need no runtime grant, so older devices count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(context);
    }

    public static boolean hasUsageAccess(Context context) {
        // Treated as granted below Lollipop; from Lollipop on, the answer comes from
        // UsageStatsResolver.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || UsageStatsResolver.hasUsageAccess(context);
    }

    public static boolean isMissingPermissions(Context context) {
        // True when either grant is lacking; Loading and Settings both use it to route here.
        return !hasOverlayPermission(context) || !hasUsageAccess(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fab = (Fab) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.launch(Permissions.this);
                finish();
            }
        });
        // Stays hidden until onResume finds both grants present.
        fab.hide(false);

        overlaySwitch = (SettingSwitch) findViewById(R.id.overlay);
        // The overlay grant exists only from M on, so the switch is hidden on older devices.
        overlaySwitch.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        overlaySwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                try {
                    // Opens the overlay permission page for this package whatever isChecked is; if
                    // starting it throws, an error toast is shown instead.
                    startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                } catch (Exception e) {
                    Toaster.show(Permissions.this, R.string.status_error);
                }
            }
        });

        usageSwitch = (SettingSwitch) findViewById(R.id.usage);
        usageSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                try {
                    UsageStatsResolver.openUsageAccessSettings(Permissions.this);
                } catch (Exception e) {
                    Toaster.show(Permissions.this, R.string.status_error);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasOverlayPermission(getApplicationContext()) && hasUsageAccess(getApplicationContext())) {
            fab.show(false);
        } else {
            fab.hide(false);
        }

        handler.postDelayed(refreshTask, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permissions;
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
