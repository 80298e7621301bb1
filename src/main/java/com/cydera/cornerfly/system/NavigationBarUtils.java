/*
 * Decides once per process whether the device shows an on-screen navigation bar and caches the
 * answer in static flags, and reads the display rotation. On API 17 and up, a bar is assumed when
 * the real display is larger than the app area in either dimension. Below API 17, a bar is assumed
 * when there is no permanent menu key and no back key.
 */
package com.cydera.cornerfly.system;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class NavigationBarUtils {

	/**
	 * Once this is set, the result is never recomputed, even after rotation or configuration
	 * changes.
	 */
	private static boolean navBarCached = false;
	private static boolean cachedNavBar = false;

	public static boolean hasNavigationBar(Context context) {
		if (navBarCached) return cachedNavBar;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Returns without setting the cache, so the next call tries again.
			if (windowManager == null) return true; //assume true

			Display d = windowManager.getDefaultDisplay();

			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(realDisplayMetrics);

			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);

			int displayHeight = displayMetrics.heightPixels;
			int displayWidth = displayMetrics.widthPixels;

			// Any positive gap in width or height counts as a bar; a gap from some other system
			// decoration would count too.
			cachedNavBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
			navBarCached = true;
			return cachedNavBar;
		} else {
			// Hardware-key heuristic for devices below API 17, where getRealMetrics is
			// unavailable.
			boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			cachedNavBar = !hasMenuKey && !hasBackKey;
			navBarCached = true;
			return cachedNavBar;
		}
	}

	/**
	 * Returns the display rotation constant, or ROTATION_0 when the window service is missing or
	 * the call throws.
	 */
	public static int getDisplayRotation(Context context) {
		int rotation = Surface.ROTATION_0;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
		} catch (Exception e) {
			rotation = Surface.ROTATION_0;
		}
		return rotation;
	}

}
