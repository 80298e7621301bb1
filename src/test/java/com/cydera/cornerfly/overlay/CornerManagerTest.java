/*
 * Checks where CornerManager places the four corner windows for each display rotation and decor.
 * offsets sets the rotation, lets one package go over both bars, applies the settings and reads
 * the x,y of each corner window from Robolectric's window manager. The bar sizes in the result are
 * swapped for s and n, so the expected strings hold whatever the bar heights are. The tests expect
 * top corners pushed over the status bar and the corners beside the navigation bar pushed over it:
 * bottom upright, end side at 90 degrees, start side at 270.
 */
package com.cydera.cornerfly.overlay;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.cydera.cornerfly.manager.ScreenMonitor;
import com.cydera.cornerfly.overlay.base.BaseOverlay;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.cornerfly.system.BarSizeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CornerManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

    /** x and y of each corner, in the order top start, top end, bottom start, bottom end. */
    private String offsets(int rotation, ScreenMonitor.DecorState state) {
        // Set before applySettings, so the corners are placed for this rotation.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(rotation);
        // Both overlays are on for the tag's package, so every bar shown is covered and its size
        // appears in the offsets.
        new PrefsBase.AppSettings(app).setOverlayStatusBar("com.example.maps", true).setOverlayNavBar("com.example.maps", true);
        new CornerManager(app).setTag("com.example.maps").applySettings(app, state);
        // Runs the main-looper tasks due in the next 2 seconds, so the windows are in place before
        // they are read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        StringBuilder offsets = new StringBuilder();
        int[] gravities = {Gravity.START | Gravity.TOP, Gravity.END | Gravity.TOP, Gravity.START | Gravity.BOTTOM, Gravity.END | Gravity.BOTTOM};
        // Looping over gravities outside gives a fixed order whatever order the windows were added
        // in; a gravity with no window adds nothing and one with two windows adds both.
        for (int gravity : gravities) {
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                // Only the overlay root views count; any other window on the manager is skipped.
                if (view instanceof BaseOverlay.RootLayout && params.gravity == gravity) offsets.append(params.x).append(',').append(params.y).append(' ');
            }
        }
        // Each bar size is swapped for a letter: with a 24 px status bar, "0,-24" becomes "0,-s".
        return offsets.toString().trim().replace("" + BarSizeProvider.getStatusBarSize(app).getSize(), "s")
                .replace("" + BarSizeProvider.getNavBarSize(app).getSize(), "n");
    }

    @Test
    public void cornersGoOverTheBottomBarUpright() {
        // Upright: top corners go up by the status bar and bottom corners down by the navigation
        // bar; with BOTTOM gravity a negative y moves a window toward the bottom edge, over the
        // bar.
        assertEquals("0,-s 0,-s 0,-n 0,-n", offsets(Surface.ROTATION_0, new ScreenMonitor.DecorState()));
    }

    @Test
    public void cornersGoOverTheRightBarTurnedLeft() {
        // At 90 degrees the navigation bar is at the end side, so end corners get x = -n and
        // bottom corners stay at 0.
        assertEquals("0,-s -n,-s 0,0 -n,0", offsets(Surface.ROTATION_90, new ScreenMonitor.DecorState()));
    }

    @Test
    public void cornersGoOverTheLeftBarTurnedRight() {
        // At 270 degrees the bar is at the start side, so start corners get x = -n instead.
        assertEquals("-n,-s 0,-s -n,0 0,0", offsets(Surface.ROTATION_270, new ScreenMonitor.DecorState()));
    }

    @Test
    public void aHiddenBarLeavesItsCornersAtTheEdge() {
        ScreenMonitor.DecorState state = new ScreenMonitor.DecorState();
        state.statusBarVisible = false;
        // With the status bar hidden the top corners stay at 0,0, while the bottom ones still go
        // over the navigation bar.
        assertEquals("0,0 0,0 0,-n 0,-n", offsets(Surface.ROTATION_0, state));
    }
}
