/*
 * Turns colour settings stored without a leading # into Android colour ints through
 * Color.parseColor, which throws IllegalArgumentException on malformed input.
 */
package com.dravera.stlouismarathon.util;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Parses a colour setting written as ARGB hex without a leading #, e.g. "FF40FF00".
	 */
	public static int parseColorSetting(String value) {
		return Color.parseColor("#" + value);
	}
}
