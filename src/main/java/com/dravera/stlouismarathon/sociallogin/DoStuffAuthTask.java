/*
 * Gives the base SocialLoginAuthTask three things: its API type, the login URL read from settings,
 * and the rule that decides success from the request's result Bundle.
 */
package com.dravera.stlouismarathon.sociallogin;

import android.os.Bundle;

import com.dravera.stlouismarathon.network.HTTPRequestHelper;
import com.dravera.stlouismarathon.util.SeedPreferences;

import java.net.HttpURLConnection;

/**
 * Logs in to DoStuff with basic auth against the login URL in the DoStuffLoginUrl setting.
 */
public class DoStuffAuthTask extends SocialLoginAuthTask {

	public DoStuffAuthTask(SeedPreferences settings, SocialLoginAuthListener listener) {
		super(settings, listener);
	}

	@Override
	protected SocialLoginApiType getApiType() {
		return SocialLoginApiType.DoStuff;
	}

	@Override
	protected String getApiUrl() {
		// An empty string when the setting is missing.
		return mSettings.getString("DoStuffLoginUrl", "");
	}

	/**
	 * The server accepts the login with 200 OK.
	 */
	@Override
	protected boolean processResults(Bundle results) {
		// KEY_STATUS is -1 when no answer came, so a network failure counts as a rejected login.
		return results.getInt(HTTPRequestHelper.KEY_STATUS) == HttpURLConnection.HTTP_OK;
	}
}
