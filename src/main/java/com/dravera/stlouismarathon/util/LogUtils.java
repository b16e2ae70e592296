/*
 * Log tags are the class's simple name. Verbose messages are written only when Log.isLoggable
 * allows VERBOSE for that tag, while warnings are always written.
 */
package com.dravera.stlouismarathon.util;

import android.util.Log;

/**
 * Log tags and logging that a release build can silence.
 */
public class LogUtils {

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void LOGV(String tag, String message) {
		if (Log.isLoggable(tag, Log.VERBOSE)) {
			Log.v(tag, message);
		}
	}

	public static void LOGW(String tag, String message) {
		Log.w(tag, message);
	}
}
