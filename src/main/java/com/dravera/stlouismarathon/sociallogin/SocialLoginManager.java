/*
 * Stores each API type's login state and username as rows of the skin's Settings table. Each key
 * is a fixed prefix followed by the API type's string form, and writes go through
 * SeedPreferences.putString.
 */
package com.dravera.stlouismarathon.sociallogin;

import android.content.res.Resources;

import com.dravera.stlouismarathon.R;
import com.dravera.stlouismarathon.util.SeedPreferences;

/**
 * Keeps each social API type's login state and username in the skin's settings.
 */
public class SocialLoginManager {

	private static final String KEY_LOGGED_IN = "SocialLoginLoggedIn_";
	private static final String KEY_USERNAME = "SocialLoginUsername_";

	/**
	 * The account as the screen shows it, e.g. "alice on DoStuff".
	 */
	public static String getSocialAccountName(SeedPreferences settings, Resources resources, SocialLoginApiType apiType) {
		// A missing username is filled in as an empty string.
		return resources.getString(R.string.sl_account_name, settings.getString(KEY_USERNAME + apiType, ""), apiType.name());
	}

	public static boolean isLoggedIn(SeedPreferences settings, SocialLoginApiType apiType) {
		// The flag is stored as the string 1 or 0 and parsed back with getInt; a missing row gives
		// 0, which reads as false.
		return settings.getInt(KEY_LOGGED_IN + apiType, 0) == 1;
	}

	public static void setLoggedIn(SeedPreferences settings, SocialLoginApiType apiType, boolean isLoggedIn) {
		// Written through putString, so the change reaches both the database and the in-memory
		// values at once.
		settings.putString(KEY_LOGGED_IN + apiType, isLoggedIn ? "1" : "0");
	}

	public static void setUsername(SeedPreferences settings, SocialLoginApiType apiType, String username) {
		settings.putString(KEY_USERNAME + apiType, username);
	}
}
