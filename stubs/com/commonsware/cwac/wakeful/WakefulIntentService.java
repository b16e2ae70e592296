/*
 * Stand-in for CWAC's WakefulIntentService, which no registry serves: an IntentService that holds
 * a partial wake lock while its work runs, and the recurring alarm that starts it. Only the members
 * that the app calls.
 */
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

public abstract class WakefulIntentService extends IntentService {

	private static final String PREFS = "wakeful_alarms";
	private static final String KEY_SERVICE = "service";

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		// The lock is taken only once the work starts, unlike CWAC, whose sendWakefulWork takes a
		// static lock before it starts the service.
		PowerManager.WakeLock lock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		lock.acquire();
		try {
			doWakefulWork(intent);
		} finally {
			lock.release();
		}
	}

	/**
	 * Starts the service every interval milliseconds, first one interval from now.
	 */
	public static void scheduleAlarms(Context context, Class<? extends WakefulIntentService> service, long interval) {
		// CWAC's scheduleAlarms takes an AlarmListener, not a service class and an interval.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SERVICE, service.getName()).commit();
		getAlarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + interval, interval, getAlarmIntent(context, service.getName()));
	}

	/**
	 * Cancels the alarm that scheduleAlarms set, in this process or an earlier one.
	 */
	public static void cancelAlarms(Context context) {
		String service = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SERVICE, null);
		if (service != null) {
			getAlarmManager(context).cancel(getAlarmIntent(context, service));
		}
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getAlarmIntent(Context context, String service) {
		Intent intent = new Intent().setComponent(new ComponentName(context, service));
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
