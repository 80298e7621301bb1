/*
 * Converts dp to pixels using display density and truncates, so 25 dp at density 2.75 gives 68.75,
 * returned as 68.
 */
package com.cydera.cornerfly.system;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {

	public static int dpToPx(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

}
