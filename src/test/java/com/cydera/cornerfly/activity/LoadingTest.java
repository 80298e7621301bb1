/*
 * Checks that Loading waits before routing the user on: to Permissions while any grant is missing,
 * and to Settings once both are granted. launch builds a fresh Loading each time, so the second
 * call sees the grants set just before it.
 */
package com.cydera.cornerfly.activity;

import android.app.Activity;
import android.content.Intent;

import com.cydera.cornerfly.Grants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private Intent launch() {
        Activity loading = Robolectric.buildActivity(Loading.class).setup().get();
        // Nothing has started at 900 ms but a start is recorded by 1000 ms, which pins the routing
        // delay to just over 900 ms and no more than a second.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(loading).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void opensPermissionsWhileAGrantIsMissingElseSettings() {
        // The first argument is overlay access and the second is usage access, so here only usage
        // is missing.
        Grants.set(true, false);
        assertEquals(Permissions.class.getName(), launch().getComponent().getClassName());

        Grants.set(true, true);
        assertEquals(Settings.class.getName(), launch().getComponent().getClassName());
    }
}
