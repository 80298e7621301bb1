/*
 * Reads the system navigation mode to decide whether corners overlay the navigation area in all
 * apps; a missing setting reads as 0, which gives false.
 */
package com.cydera.cornerfly.system;

import android.content.Context;
import android.provider.Settings;

public class NavBarOverlayPolicy {

	/**
	 * True when the system uses gesture navigation (Settings.Secure "navigation_mode" 2): no button
	 * bar stands beside the corners, so they go over the navigation area in every app.
	 */
	public static boolean overlayAllApps(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
	}

}
