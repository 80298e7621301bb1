/*
 * Builds the quick settings tile service under Robolectric and checks that the tile mirrors the
 * global enabled setting. The tile starts active, as corners are on by default, and a click turns
 * the stored setting off and the tile inactive.
 */
package com.cydera.cornerfly.service;

import android.service.quicksettings.Tile;

import com.cydera.cornerfly.prefs.PrefsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ToggleServiceTest {

    @Test
    public void theTileShowsAndFlipsEnabled() {
        ToggleService tile = Robolectric.buildService(ToggleService.class).create().get();
        // The tile state is checked only after onStartListening, the point at which the system
        // shows a tile.
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        // Read through a fresh CornerSettings, so the click is shown to have reached storage and
        // not only the tile.
        assertFalse(new PrefsBase.CornerSettings(RuntimeEnvironment.getApplication()).isEnabled());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }
}
