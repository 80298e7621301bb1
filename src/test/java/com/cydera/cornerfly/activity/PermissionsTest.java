/*
 * Checks the Permissions screen: one switch per grant shows its state, each row opens the matching
 * system settings screen, and the floating button appears only once both grants are held and then
 * leads to Settings. Grants.set must run before launch because the screen reads them when it
 * starts. launch idles the main looper for half a second so posted updates have applied before
 * views are read.
 */
package com.cydera.cornerfly.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.cydera.cornerfly.Grants;
import com.cydera.cornerfly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private static Permissions launch() {
        Permissions permissions = Robolectric.buildActivity(Permissions.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return permissions;
    }

    private static boolean checked(Permissions permissions, int id) {
        // Each permission row holds its SwitchCompat under the id box, and its checked state
        // mirrors the grant.
        return ((SwitchCompat) permissions.findViewById(id).findViewById(R.id.box)).isChecked();
    }

    @Test
    public void switchesShowTheGrantsAndOpenTheSystemScreens() {
        Grants.set(true, false);
        Permissions permissions = launch();
        assertTrue(checked(permissions, R.id.overlay));
        assertFalse(checked(permissions, R.id.usage));
        assertEquals(View.GONE, permissions.findViewById(R.id.fab).getVisibility());

        permissions.findViewById(R.id.overlay).performClick();
        Intent overlay = shadowOf(permissions).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay intent carries this app's package URI so the system opens the page for this
        // package only.
        assertEquals("package:com.cydera.cornerfly", overlay.getDataString());

        permissions.findViewById(R.id.usage).performClick();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(permissions).getNextStartedActivity().getAction());
    }

    @Test
    public void aSystemScreenThatCannotOpenShowsAnError() {
        Grants.set(false, false);
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no activity resolves fails instead of
        // being recorded, so the click takes the error path and shows the status_error toast.
        shadowOf(app).checkActivities(true);
        Permissions permissions = launch();

        permissions.findViewById(R.id.usage).performClick();
        assertEquals(app.getString(R.string.status_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theButtonShowsOnceBothAreGrantedAndOpensSettings() {
        Grants.set(true, true);
        Permissions permissions = launch();
        View fab = permissions.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        assertEquals(Settings.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        // Besides opening Settings, the button finishes Permissions.
        assertTrue(permissions.isFinishing());
    }
}
