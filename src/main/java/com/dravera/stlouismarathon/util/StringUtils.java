/*
 * Treats null and zero-length strings alike; a string of only whitespace counts as non-empty.
 */
package com.dravera.stlouismarathon.util;

public class StringUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
