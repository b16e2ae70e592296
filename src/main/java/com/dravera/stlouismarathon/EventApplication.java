/*
 * Keeps the application object in a static field as soon as the base context is attached. Static
 * helpers such as SeedPreferences.hasFlag use it to reach settings without a Context argument.
 * When the selected skin's GeneralSettingsFlags holds BackgroundUpdates, it also schedules the
 * hourly background update. The client event id doubles as the default skin name and the database
 * file name.
 */
package com.dravera.stlouismarathon;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.dravera.stlouismarathon.enums.GeneralSettingsFlags;
import com.dravera.stlouismarathon.services.BackgroundUpdateService;
import com.dravera.stlouismarathon.util.SeedPreferences;

/**
 * The event app. Its context is set before the host creates the content provider, which needs it.
 */
public class EventApplication extends Application {

	/** The event this build is for; the default skin and the name of its database. */
	private static final String CLIENT_EVENT_ID = "stlouismarathon";

	private static Context sContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before onCreate runs, so getContext() works for code running during startup; before
		// this line it returns null.
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The recurring update runs only while the BackgroundUpdates flag is set; the service
		// cancels it once the flag is cleared.
		if (SeedPreferences.hasFlag(GeneralSettingsFlags.BackgroundUpdates)) {
			// hasFlag reads the selected skin's Settings table through getContext(), so this
			// relies on sContext having been set in attachBaseContext.
			WakefulIntentService.scheduleAlarms(this, BackgroundUpdateService.class, AlarmManager.INTERVAL_HOUR);
		}
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getClientEventID() {
		return CLIENT_EVENT_ID;
	}

	/**
	 * The version of the client event's database, which is part of its file name.
	 */
	public static int getDatabaseVersion(Context context) {
		return context.getResources().getInteger(R.integer.database_version);
	}
}
