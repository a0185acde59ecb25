package com.utils;

import android.content.Context;

/**
 * Screen unit helpers.
 */
public class HardwareUtils {

	/**
	 * dp to pixels for the device density, rounded, e.g. 16dp is 48px at density 3.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
