/*
 * Checks PrefsBase's rules for when corners show and when they go over each bar, using the
 * preferences Robolectric keeps per test. CornerSettings decides from the enabled and fullscreen
 * switches and a DecorState. AppSettings decides per package, where a stored value comes first and
 * defaults differ between packages. NavigationBar.set fixes whether a navigation bar is present,
 * and the @After method clears it.
 */
package com.cydera.cornerfly.prefs;

import android.app.Application;
import android.provider.Settings;

import com.cydera.cornerfly.NavigationBar;
import com.cydera.cornerfly.manager.ScreenMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsBaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheNavigationBar() throws Exception {
        // Cleared after every test, so a value set in one test carries into no other.
        NavigationBar.set(null);
    }

    @Test
    public void cornersShowInFullscreenOnlyWhenAllowed() {
        // Fullscreen off: corners hide only when both bars are hidden.
        PrefsBase.CornerSettings settings = new PrefsBase.CornerSettings(app).setFullscreen(false);
        ScreenMonitor.DecorState fullscreen = new ScreenMonitor.DecorState();
        fullscreen.statusBarVisible = false;
        fullscreen.navBarVisible = false;
        ScreenMonitor.DecorState statusBarHidden = new ScreenMonitor.DecorState();
        statusBarHidden.statusBarVisible = false;

        // A null decor counts as shown, so corners stay on.
        assertTrue(settings.isEnabledFor(null));
        // One hidden bar is not fullscreen.
        assertTrue(settings.isEnabledFor(statusBarHidden));
        assertFalse(settings.isEnabledFor(fullscreen));
        assertTrue(settings.setFullscreen(true).isEnabledFor(fullscreen));
        // Disabling wins over any decor, even one that would show the corners.
        assertFalse(settings.setEnabled(false).isEnabledFor(statusBarHidden));
    }

    @Test
    public void overTheStatusBarUnlessStoredOffOrExempt() {
        PrefsBase.AppSettings settings = new PrefsBase.AppSettings(app);
        // With nothing stored the answer depends on the package: true for null and
        // com.example.maps, false for any.package; a stored value then overrides either default.
        assertTrue(settings.isOverlayStatusBar(null));
        assertTrue(settings.isOverlayStatusBar("com.example.maps"));
        assertFalse(settings.isOverlayStatusBar("any.package"));
        assertFalse(settings.setOverlayStatusBar("com.example.maps", false).isOverlayStatusBar("com.example.maps"));
        assertTrue(settings.setOverlayStatusBar("any.package", true).isOverlayStatusBar("any.package"));
    }

    @Test
    public void overTheNavigationBarByStoredValueThenBarThenPolicyThenExemptList() throws Exception {
        PrefsBase.AppSettings settings = new PrefsBase.AppSettings(app);
        NavigationBar.set(false);
        // No navigation bar, and nothing stored: false.
        assertFalse(settings.isOverlayNavBar("com.android.deskclock"));
        assertTrue(settings.setOverlayNavBar("com.example.stored", true).isOverlayNavBar("com.example.stored"));

        NavigationBar.set(true);
        assertTrue(settings.isOverlayNavBar("com.android.deskclock"));
        assertFalse(settings.isOverlayNavBar("com.example.maps"));
        // A null package with a bar present gives false.
        assertFalse(settings.isOverlayNavBar(null));

        // Gesture navigation: no button bar beside the corners, so every app goes over it.
        Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 2);
        assertTrue(settings.isOverlayNavBar("com.example.maps"));
        // A stored false beats the gesture-mode rule.
        assertFalse(settings.setOverlayNavBar("com.example.maps", false).isOverlayNavBar("com.example.maps"));
    }
}
