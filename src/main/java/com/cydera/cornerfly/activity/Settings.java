/*
 * Main settings screen: loads the corner preferences into switches, a size seek bar and a color
 * picker, writes each user change back, and starts or stops ViewService with the enabled switch.
 * On every resume it sends the user to the permissions screen and closes if a grant is missing;
 * otherwise it re-syncs all controls from the preferences. Purchase state from GoogleEcommerce
 * hides the banner and navigation item 3 once upgraded. For users without the upgrade, switch
 * changes may show an interstitial, and resizing is reverted and starts a purchase.
 */
package com.cydera.cornerfly.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.advertise.Banner;
import com.cydera.cornerfly.advertise.InterstitialAd;
import com.cydera.cornerfly.activity.base.NavigationActivity;
import com.cydera.cornerfly.ecommerce.GoogleEcommerce;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.cornerfly.service.ViewService;
import com.cydera.ui.Seek;
import com.cydera.ui.Text;
import com.cydera.ui.dialog.AnimatedDialog;
import com.cydera.ui.dialog.ColorPickerDialog;
import com.cydera.ui.setting.SettingColor;
import com.cydera.ui.setting.SettingSeek;
import com.cydera.ui.setting.SettingSwitch;

/**
 * The {@link Settings} activity.
 *
 */
public class Settings extends NavigationActivity {

    /**
     * Anonymous subclass built in onCreate whose onPrefChanged keeps the enabled switch, the
     * fullscreen switch and the color circle in step with stored changes; its listening is stopped
     * in onDestroy.
     */
    private PrefsBase.CornerSettings preferences;

    private Banner banner;
    private InterstitialAd interstitialAd;

    private GoogleEcommerce ecommerce;
    private AnimatedDialog colorDialog;

    private SwitchCompat enabledSwitch;
    private SettingSwitch notificationSwitch;
    private SettingSwitch fullscreenSwitch;
    private SettingSwitch fullscreenDetectionSwitch;

    private SettingSeek sizeSeek;
    private SettingColor colorSetting;

    private SettingSwitch topStartSwitch;
    private SettingSwitch topEndSwitch;
    private SettingSwitch bottomStartSwitch;
    private SettingSwitch bottomEndSwitch;

    /**
     * Launches the activity.
     *
     * @param context The context
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, Settings.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Text) findViewById(R.id.title)).setText(R.string.settings);

        ecommerce = new GoogleEcommerce(this, "YOUR_BASE64_LICENSE_KEY");
        // All three callbacks apply the same rule: hide the banner when upgraded, and hide
        // navigation item 3 once the upgrade product is owned.
        ecommerce.setCallback(new GoogleEcommerce.DefaultCallback() {
            @Override
            public void onProducts(final GoogleEcommerce ecommerce) {
                banner.setVisibility(ecommerce.isUpgraded() ? View.GONE : View.VISIBLE);
                if (ecommerce.isPurchased("product.upgrade")) {
                    navigation.hideItem(3);
                }
            }

            @Override
            public void onPurchases(final GoogleEcommerce ecommerce) {
                banner.setVisibility(ecommerce.isUpgraded() ? View.GONE : View.VISIBLE);
                if (ecommerce.isPurchased("product.upgrade")) {
                    navigation.hideItem(3);
                }
            }

            @Override
            public void onPurchased(final GoogleEcommerce ecommerce, final String productId) {
                banner.setVisibility(ecommerce.isUpgraded() ? View.GONE : View.VISIBLE);
                if (ecommerce.isPurchased("product.upgrade")) {
                    navigation.hideItem(3);
                }
            }
        });

        banner = (Banner) findViewById(R.id.banner);
        banner.initAd("YOUR_BANNER_AD_UNIT_ID");

        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Ads are loaded only for users without the upgrade; the banner is initialised either way,
        // and onResume sets its visibility.
        if (!ecommerce.isUpgraded()) {
            banner.loadAd();
            interstitialAd.load();
        }

        // Selects navigation item 2 for this screen.
        navigation.select(2, false);

        // Read only once to decide whether to show the intro, so its listening is stopped right
        // away rather than in onDestroy as with preferences.
        PrefsBase.IntroSettings introSettings = new PrefsBase.IntroSettings(getApplicationContext());

        if (!introSettings.isIntroShown()) {
            Intro.start(this);
        }

        introSettings.stopListening();

        preferences = new PrefsBase.CornerSettings(getApplicationContext()) {
            @Override
            protected void onPrefChanged(String key) {
                switch (key) {
                    case "ENABLED":
                        enabledSwitch.setChecked(isEnabled());
                        break;

                    case "FULLSCREEN_DETECTION":
                        // The fullscreen switch shows on only when both fullscreen and detection
                        // are set, so turning detection off also shows fullscreen off without
                        // changing its stored value.
                        fullscreenSwitch.setChecked(isFullscreen() && isFullscreenDetection());
                        break;

                    case "COLOR":
                        colorSetting.setCircleColor(getColor());
                        break;
                }
            }
        };

        enabledSwitch = (SwitchCompat) findViewById(R.id.enabled);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setEnabled(isChecked);

                // The service follows the switch at once; onResume also starts it whenever the
                // stored flag is on, and onPause sends it the background action.
                if (isChecked) {
                    ViewService.start(getApplicationContext());
                } else {
                    ViewService.stop(getApplicationContext());
                }

                // For users without the upgrade, each stored switch change below asks the
                // interstitial to show through showIfReady.
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        notificationSwitch = (SettingSwitch) findViewById(R.id.notification);
        notificationSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                preferences.setNotification(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        fullscreenSwitch = (SettingSwitch) findViewById(R.id.fullscreen);
        fullscreenSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Fullscreen cannot be turned on while detection is off: the switch is forced back
                // off, nothing is stored and no ad is requested.
                if (!preferences.isFullscreenDetection()) {
                    fullscreenSwitch.setChecked(false);
                    return;
                }

                preferences.setFullscreen(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        fullscreenDetectionSwitch = (SettingSwitch) findViewById(R.id.fullscreen_detection);
        fullscreenDetectionSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                preferences.setFullscreenDetection(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        findViewById(R.id.applications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Applications.start(Settings.this);
            }
        });

        sizeSeek = (SettingSeek) findViewById(R.id.size);
        sizeSeek.setChangeListener(new Seek.ProgressListener() {
            @Override
            public void progressChanged(int progress, boolean fromUser) {
                // Only changes flagged fromUser are stored while dragging; onTrackingStopped may
                // then undo them.
                if (fromUser) preferences.setSize(progress);
            }
        });
        sizeSeek.setTouchListener(new Seek.TrackingListener() {
            // Size at the start of the current drag, used to undo the drag for users without the
            // upgrade.
            private int progress;

            @Override
            public void onTrackingStarted(int lastValue) {
                progress = lastValue;
            }

            @Override
            public void onTrackingStopped(int currentValue) {
                // Resizing is an upgrade feature: revert to the value before tracking
                if (!ecommerce.isUpgraded()) {
                    // Example: dragging from 40 to 70 stores 70 through the progress listener. On
                    // release, a user without the upgrade gets the purchase flow, and both the
                    // seek bar and the stored size go back to 40.
                    ecommerce.purchase("product.upgrade");
                    sizeSeek.setProgress(progress);
                    preferences.setSize(progress);
                }
            }
        });

        colorSetting = (SettingColor) findViewById(R.id.color);
        colorSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in a field so onPause can dismiss an open picker.
                colorDialog = new ColorPickerDialog(Settings.this)
                        .setColor(preferences.getColor())
                        .setSelectText(R.string.action_done)
                        .setSelectTextColor(coloring.accent)
                        .setPlaceholder(coloring.placeholder)
                        .setListener(new ColorPickerDialog.ColorListener() {
                            @Override
                            public void onColorChanged(int color) {
                                // Each intermediate color is stored as it changes, and through
                                // onPrefChanged this also updates the color circle, which leaves
                                // onColorSelected with nothing to do.
                                preferences.setColor(color);
                            }

                            @Override
                            public void onColorSelected(int color) {

                            }
                        });
                colorDialog.show();
            }
        });

        topStartSwitch = (SettingSwitch) findViewById(R.id.top_start);
        topStartSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                preferences.setTopStart(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        topEndSwitch = (SettingSwitch) findViewById(R.id.top_end);
        topEndSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                preferences.setTopEnd(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        bottomStartSwitch = (SettingSwitch) findViewById(R.id.bottom_start);
        bottomStartSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                preferences.setBottomStart(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });

        bottomEndSwitch = (SettingSwitch) findViewById(R.id.bottom_end);
        bottomEndSwitch.setChangeListener(new SettingSwitch.SwitchChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                preferences.setBottomEnd(isChecked);
                if (!ecommerce.isUpgraded()) interstitialAd.showIfReady();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        ecommerce.resume();

        // Repeats the callback rules on each resume so the banner and navigation item 3 match the
        // current purchase state.
        if (ecommerce.isPurchased("product.upgrade")) {
            navigation.hideItem(3);
        }

        banner.resume();
        banner.setVisibility(ecommerce.isUpgraded() ? View.GONE : View.VISIBLE);

        // Grants can be revoked in system settings while this screen is away, so each resume
        // checks them and routes to the permissions screen, closing this one, if any is missing.
        if (Permissions.isMissingPermissions(getApplicationContext())) {
            Permissions.launch(this);
            finish();
        } else {

            // Controls are re-read from the preferences on each resume rather than only in
            // onCreate.
            enabledSwitch.setChecked(preferences.isEnabled());
            notificationSwitch.setChecked(preferences.isNotification());
            // Same combined rule as in onPrefChanged.
            fullscreenSwitch.setChecked(preferences.isFullscreen() && preferences.isFullscreenDetection());
            fullscreenDetectionSwitch.setChecked(preferences.isFullscreenDetection());

            sizeSeek.setProgress(preferences.getSize());
            colorSetting.setCircleColor(preferences.getColor());

            topStartSwitch.setChecked(preferences.isTopStart());
            topEndSwitch.setChecked(preferences.isTopEnd());
            bottomStartSwitch.setChecked(preferences.isBottomStart());
            bottomEndSwitch.setChecked(preferences.isBottomEnd());

            // Starts the service whenever the stored flag is on, not only when the switch is
            // toggled.
            if (preferences.isEnabled()) ViewService.start(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ecommerce.pause();
        banner.pause();

        // Dismissed on pause so the picker does not stay open over a screen that is leaving.
        if (colorDialog != null) colorDialog.dismiss();

        // While enabled, the service is sent the BACKGROUND action as this screen leaves the
        // foreground.
        if (preferences.isEnabled()) ViewService.sendAction(getApplicationContext(), "com.cydera.cornerfly.BACKGROUND");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ecommerce.destroy();

        banner.destroy();

        // Stops the preference listener so onPrefChanged no longer touches this activity's views.
        preferences.stopListening();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so GoogleEcommerce can complete a purchase started from this screen.
        ecommerce.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_settings;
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
