/*
 * Backs a quick settings tile that mirrors and flips the ENABLED flag of PrefsBase.CornerSettings:
 * while the tile is listening, a settings object keeps the tile state in step, and a click inverts
 * the flag.
 */
package com.cydera.cornerfly.service;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.cydera.cornerfly.prefs.PrefsBase;

public class ToggleService extends TileService {

    private PrefsBase.CornerSettings toggle;

    @Override
    public void onTileAdded() {
    }

    @Override
    public void onTileRemoved() {
    }

    @Override
    public void onStartListening() {
        if (getQsTile() != null) {
            // A new settings object is built each time listening starts, and its onPrefChanged
            // override sets the tile active or inactive when the ENABLED key is reported.
            toggle = new PrefsBase.CornerSettings(getApplicationContext()) {
                @Override
                protected void onPrefChanged(String key) {
                    switch (key) {
                        case "ENABLED":
                            getQsTile().setState(isEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                            getQsTile().updateTile();
                            break;
                    }
                }
            };

            getQsTile().setState(toggle.isEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            getQsTile().updateTile();
        }
    }

    @Override
    public void onStopListening() {
        if (toggle != null) {
            toggle.stopListening();
        }
    }

    @Override
    public void onClick() {
        // toggle stays null until onStartListening has run with a tile present, so a click before
        // that does nothing.
        if (toggle != null) {
            toggle.setEnabled(!toggle.isEnabled());
        }
    }
}
