/*
 * Converts dp to pixels using the system display density; for example, 16 dp at density 2.0 gives
 * 32.0 px.
 */
package com.torberio.UI;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtils {
	public static float dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		float px = dp * (displayMetrics.density);
		return px;
	}
}
