/*
 * Drives the Settings screen with both grants held and billing bound to a BillingStandIn subclass
 * that records each SKU a purchase asks for. Each test launches Settings, acts on a control and
 * reads the result back through PrefsBase.CornerSettings, shared preferences, started services or
 * started activities. Robolectric gives each test a fresh application, so preferences start empty,
 * which the first-run Intro test relies on. launch, drag and clickItem are shared with
 * GoogleEcommerceTest.
 */
package com.cydera.cornerfly.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.vending.billing.BillingStandIn;
import com.cydera.cornerfly.Grants;
import com.cydera.cornerfly.R;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.cornerfly.service.ViewService;
import com.cydera.ui.Seek;
import com.cydera.ui.setting.SettingSwitch;
import com.cydera.ui.widget.Navigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SKUs in the order getBuyIntent was called; a resize without the upgrade should add exactly
     * one.
     */
    private final List<String> buyRequests = new ArrayList<>();
    private PrefsBase.CornerSettings prefs;

    @Before
    public void grantAndBindBilling() {
        Grants.set(true, true);
        // Registered before any launch so the billing bind made by Settings reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new BillingStandIn() {
                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        buyRequests.add(sku);
                        // Delegating to the parent keeps its normal reply, so only the recording
                        // is added.
                        return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
                    }
                });
        // Created after binding; it reads the same preferences the screen writes.
        prefs = new PrefsBase.CornerSettings(app);
    }

    public static Settings launch() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // idle() runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(settings.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void masterSwitchSavesEnabledAndStartsOrStopsTheService() {
        Settings settings = launch();
        // Drops the services recorded during launch so the assertions below read only those
        // started or stopped by the clicks.
        shadowOf(app).clearStartedServices();
        SwitchCompat enabled = settings.findViewById(R.id.enabled);

        // Enabled starts on, so the first click turns it off and stops ViewService, and the second
        // turns it back on and starts the service with the START action.
        enabled.performClick();
        assertFalse(prefs.isEnabled());
        assertEquals(ViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        enabled.performClick();
        assertTrue(prefs.isEnabled());
        assertEquals("com.cydera.cornerfly.START", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void notificationAndCornerSwitchesSaveTheirKeys() {
        Settings settings = launch();
        int[] ids = {R.id.notification, R.id.top_start, R.id.top_end, R.id.bottom_start, R.id.bottom_end};
        String[] keys = {"NOTIFICATION", "TOP_START", "TOP_END", "BOTTOM_START", "BOTTOM_END"};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            // Each switch starts on, so one click must store false. The default of true makes a
            // missing key fail the assert, as well as an unchanged one.
            assertFalse(keys[i], app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getBoolean(keys[i], true));
        }
    }

    @Test
    public void fullscreenCannotBeTurnedOnWhileDetectionIsOff() {
        Settings settings = launch();
        SettingSwitch fullscreen = settings.findViewById(R.id.fullscreen);
        SwitchCompat fullscreenBox = fullscreen.findViewById(R.id.box);

        // Turning detection off also unchecks the fullscreen box, and a click on fullscreen cannot
        // check it again while detection stays off.
        settings.findViewById(R.id.fullscreen_detection).performClick();
        assertFalse(prefs.isFullscreenDetection());
        assertFalse(fullscreenBox.isChecked());

        fullscreen.performClick();
        assertFalse(fullscreenBox.isChecked());

        settings.findViewById(R.id.fullscreen_detection).performClick();
        // Turning detection back on restores fullscreen's checked state, so the following click
        // turns fullscreen off and saves false.
        assertTrue(fullscreenBox.isChecked());
        fullscreen.performClick();
        assertFalse(prefs.isFullscreen());
    }

    @Test
    public void aResizeWithoutTheUpgradeIsRevertedAndOpensThePurchase() {
        Settings settings = launch();
        Seek seek = settings.findViewById(R.id.size).findViewById(R.id.seek);
        int start = prefs.getSize();

        // Dragging from the middle to the last pixel asks for the largest size; without the
        // upgrade, lifting puts both the saved size and the seek back to start and asks once for
        // product.upgrade.
        drag(seek, seek.getWidth() / 2, seek.getWidth() - 1, true);
        assertEquals(start, prefs.getSize());
        assertEquals(start, seek.getProgress());
        assertEquals(1, buyRequests.size());
        assertEquals("product.upgrade", buyRequests.get(0));
    }

    /**
     * Drags the seek from one x to another as a finger would; without lifting, SIZE is read
     * while dragged.
     */
    public static void drag(SeekBar seek, int fromX, int toX, boolean lift) {
        // All events share this down time and step 10 ms apart, so the seek receives one
        // continuous gesture.
        long now = SystemClock.uptimeMillis();
        // y is the vertical middle so every event falls inside the seek's bounds.
        float y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // A move to the midpoint comes before the final one, so the seek sees a drag rather than a
        // single jump.
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        // Without ACTION_UP the gesture stays open, leaving only the values saved while moving.
        if (lift) seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void aResizeSavesSizeWhileDragged() {
        Settings settings = launch();
        Seek seek = settings.findViewById(R.id.size).findViewById(R.id.seek);

        drag(seek, seek.getWidth() / 2, seek.getWidth() - 1, false);
        // While the finger is still down, the largest size is saved even without the upgrade; the
        // revert in the previous test happens only on lift.
        assertEquals(seek.getMax(), prefs.getSize());
    }

    @Test
    public void eachColourChangeIsSavedAndShownInTheCircle() {
        Settings settings = launch();
        settings.findViewById(R.id.color).performClick();

        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_red)).setProgress(255);
        assertEquals(Color.RED, prefs.getColor());
        ImageView circle = settings.findViewById(R.id.color).findViewById(R.id.circle);
        // The circle shows the colour as a MULTIPLY filter on its drawable.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), circle.getDrawable().getColorFilter());
    }

    /**
     * Finds the navigation views whose text contains title, ignoring case, and clicks the first
     * one's parent, which is the clickable item. It throws IndexOutOfBoundsException when no view
     * matches.
     */
    static void clickItem(Settings settings, String title) {
        ArrayList<View> found = new ArrayList<>();
        ((Navigation) settings.findViewById(R.id.navigation)).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Settings settings = launch();
        String[] titles = {"Intro", "Upgrade", "Donate", "Changes"};
        Class<?>[] screens = {Intro.class, Upgrade.class, Donate.class, Changes.class};
        for (int i = 0; i < titles.length; i++) {
            // Clears earlier starts, such as Intro on the first run or the previous item, so the
            // next started activity comes from this click.
            shadowOf(settings).clearNextStartedActivities();
            clickItem(settings, titles[i]);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void introOpensOnTheFirstRunOnly() {
        Settings first = launch();
        // The very first launch starts Intro by itself.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());

        ActivityController<Intro> screen = Robolectric.buildActivity(Intro.class, intro).setup();
        screen.get().findViewById(R.id.close).performClick();
        assertTrue(screen.get().isFinishing());
        // The system pauses a finishing screen.
        screen.pause();

        Settings second = launch();
        // After Intro was closed and paused, a second launch starts nothing.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void theBannerShowsAnAdToUsersWithoutAPurchase() {
        Settings settings = launch();
        View banner = settings.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child is the ad view, and it is shown as well as its container.
        assertTrue(((android.view.ViewGroup) banner).getChildAt(0).isShown());
    }

    @Test
    public void changesShowsEachEntry() {
        Changes changes = Robolectric.buildActivity(Changes.class).setup().get();
        String text = ((android.widget.TextView) changes.findViewById(R.id.changes)).getText().toString();
        // Each entry of R.array.changes must appear somewhere in the single combined text.
        for (String entry : changes.getResources().getStringArray(R.array.changes)) assertTrue(text.contains(entry));
    }
}
