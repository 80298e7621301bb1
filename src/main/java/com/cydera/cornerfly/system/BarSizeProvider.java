/*
 * Measures status and navigation bar heights in pixels, caching some results in static fields for
 * the life of the process. The status bar uses the system "status_bar_height" dimen, falling back
 * to 24 dp on API 23 and up or 25 dp below that. The nav bar is measured from the gap between the
 * real and app display metrics on API 17 and up and cached per orientation. When no gap is found,
 * it falls back to system dimens, and then to 48 dp.
 */
package com.cydera.cornerfly.system;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import com.cydera.cornerfly.R;

public class BarSizeProvider {

	private static BarSize cachedStatusBar;
	/**
	 * Keyed by Configuration.orientation and never cleared.
	 */
	private static SparseArray<BarSize> navBarByOrientation = new SparseArray<>();

	public static BarSize getStatusBarSize(Context context) {
		// Only the dp fallback is stored in cachedStatusBar, so the resource path looks up the
		// dimen again on every call.
		if (cachedStatusBar != null) return cachedStatusBar;

		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return new BarSize().setPixels(context.getResources().getDimensionPixelSize(resourceId));
		} else {
			cachedStatusBar = new BarSize().setPixels(
					DimensionUtils.dpToPx(context.getResources(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25)
			);
		}
		return cachedStatusBar;
	}

	public static BarSize getNavBarSize(Context context) {
		if (navBarByOrientation.get(context.getResources().getConfiguration().orientation) != null)
			return navBarByOrientation.get(context.getResources().getConfiguration().orientation);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();

			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			d.getRealMetrics(realDisplayMetrics);

			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			d.getMetrics(displayMetrics);

			int displayHeight = displayMetrics.heightPixels;
			int displayWidth = displayMetrics.widthPixels;

			// The width is checked first so that a side bar in landscape is found. For example, a
			// real width of 2340 against an app width of 2214 caches 126; in portrait, real and
			// app widths of 1080 with heights of 2340 and 2214 give 126 from the height.
			if ((realWidth - displayWidth) > 0) {
				navBarByOrientation.put(context.getResources().getConfiguration().orientation,
						new BarSize().setPixels(realWidth - displayWidth));
				return navBarByOrientation.get(context.getResources().getConfiguration().orientation);
			} else if ((realHeight - displayHeight) > 0) {
				navBarByOrientation.put(context.getResources().getConfiguration().orientation,
						new BarSize().setPixels(realHeight - displayHeight));
				return navBarByOrientation.get(context.getResources().getConfiguration().orientation);
			}
		}

		// Reached when the metrics show no gap or on API below 17; these results are not cached
		// and are nonzero even if no bar is present.
		if (context.getResources().getBoolean(R.bool.phone) && context.getResources().getBoolean(R.bool.landscape)) {
			int resourceId = context.getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
			if (resourceId > 0) {
				return new BarSize().setPixels(context.getResources().getDimensionPixelSize(resourceId));
			}
		}

		int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return resourceId > 0 ? new BarSize().setPixels(context.getResources().getDimensionPixelSize(resourceId)) :
				new BarSize().setPixels(DimensionUtils.dpToPx(context.getResources(), 48));
	}

	/**
	 * Mutable holder with a chainable setter; cached instances are returned directly to callers.
	 */
	public static class BarSize {

		protected int pixels;

		public BarSize setPixels(int pixels) {
			this.pixels = pixels;
			return this;
		}

		public int getSize() {
			return pixels;
		}

	}

}
