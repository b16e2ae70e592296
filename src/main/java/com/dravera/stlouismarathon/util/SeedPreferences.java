/*
 * Caches each skin's settings as a string map loaded from the Name/Value rows of that skin's
 * Settings table, with one instance per skin held in a static map. getSettings reuses the cached
 * instance unless there is none or it was built with a different application context; in that case
 * it calls loadSettings, which also rereads an existing instance. putString writes through to both
 * the table and the map. The static hasFlag helpers read int bit masks from the selected skin
 * through EventApplication.getContext().
 */
package com.dravera.stlouismarathon.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dravera.stlouismarathon.EventApplication;
import com.dravera.stlouismarathon.data.DBHelper;
import com.dravera.stlouismarathon.enums.DataType;
import com.dravera.stlouismarathon.enums.DetailSettingsFlags;
import com.dravera.stlouismarathon.enums.GeneralSettingsFlags;
import com.dravera.stlouismarathon.enums.ISeedEnum;
import com.dravera.stlouismarathon.enums.UserDataFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A skin's settings, read from the Name/Value rows of its database's Settings table.
 */
public class SeedPreferences {

	/** The default preference that names the selected skin. */
	public static final String PREF_SELECTED_SKIN = "selected_skin";

	/**
	 * Keyed by skin name; every access synchronizes on the map itself.
	 */
	private static final Map<String, SeedPreferences> sSettings = new HashMap<String, SeedPreferences>();

	private final Context mContext;
	private final String mSkin;
	/**
	 * A concurrent map, because getString can run while loadSettings clears and refills it; a
	 * reader during a reload may see some values missing.
	 */
	private final Map<String, String> mValues = new ConcurrentHashMap<String, String>();
	/**
	 * Opened lazily by getDatabase and then kept for the lifetime of the instance.
	 */
	private DBHelper mHelper;

	private SeedPreferences(Context context, String skin) {
		mContext = context;
		mSkin = skin;
	}

	public static String getSelectedSkin(Context context) {
		// When no skin has been chosen, the client event's id is used as the skin.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SELECTED_SKIN, EventApplication.getClientEventID());
	}

	public static SeedPreferences getSettings(Context context) {
		return getSettings(context, getSelectedSkin(context));
	}

	/**
	 * The skin's settings, loaded on first use by this application.
	 */
	public static SeedPreferences getSettings(Context context, String skin) {
		synchronized (sSettings) {
			SeedPreferences settings = sSettings.get(skin);
			// The instance stores the application context, so it is reused across activities and
			// rebuilt only when that application context differs.
			if (settings == null || settings.mContext != context.getApplicationContext()) {
				settings = loadSettings(context, skin);
			}
			return settings;
		}
	}

	/**
	 * Reads the skin's Settings table again.
	 */
	public static SeedPreferences loadSettings(Context context, String skin) {
		synchronized (sSettings) {
			SeedPreferences settings = sSettings.get(skin);
			if (settings == null || settings.mContext != context.getApplicationContext()) {
				settings = new SeedPreferences(context.getApplicationContext(), skin);
				sSettings.put(skin, settings);
			}
			// Runs while holding the sSettings lock, so concurrent getSettings calls wait for the
			// read to finish.
			Cursor c = settings.getDatabase().query("Settings", new String[] { "Name", "Value" }, null, null, null, null, null);
			try {
				settings.mValues.clear();
				while (c.moveToNext()) {
					// Rows whose Value is NULL are skipped, so getString returns the caller's
					// default for them.
					if (!c.isNull(1)) {
						settings.mValues.put(c.getString(0), c.getString(1));
					}
				}
			} finally {
				c.close();
			}
			return settings;
		}
	}

	/**
	 * The skin's database, as the content provider opens it.
	 */
	public synchronized SQLiteDatabase getDatabase() {
		if (mHelper == null) {
			// Only the client event's skin uses the versioned file name; any other skin opens
			// <skin>.sqlite.
			mHelper = mSkin.equals(EventApplication.getClientEventID())
					? new DBHelper(mContext, mSkin, EventApplication.getDatabaseVersion(mContext))
					: new DBHelper(mContext, mSkin);
		}
		return mHelper.getWritableDatabase();
	}

	/**
	 * Stores a setting in the Settings table, so a reload keeps it.
	 */
	public void putString(String key, String value) {
		// The database is written before the map, so a failed write leaves the cached value
		// unchanged.
		getDatabase().execSQL("INSERT OR REPLACE INTO Settings (Name, Value) VALUES (?, ?)", new Object[] { key, value });
		mValues.put(key, value);
	}

	public String getString(String key, String defaultValue) {
		String value = mValues.get(key);
		return value == null ? defaultValue : value;
	}

	public String getLongString(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		try {
			// A missing key passes null, and Integer.parseInt(null) throws NumberFormatException,
			// so missing and non-numeric values such as 12abc both give the default.
			return Integer.parseInt(getString(key, null));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The name of a per data type setting, e.g. "UserDataFlags_1_0" for events at index 0.
	 */
	public static String keyFor(String name, DataType dataType, int dataTypeIndex) {
		// DataType.toString returns the code, so the name Foo for Event at index 2 gives Foo_1_2.
		return name + "_" + dataType + "_" + dataTypeIndex;
	}

	public static boolean hasFlag(GeneralSettingsFlags flag) {
		return hasBit("GeneralSettingsFlags", flag);
	}

	public static boolean hasFlag(DataType dataType, int dataTypeIndex, UserDataFlags flag) {
		return hasBit(keyFor("UserDataFlags", dataType, dataTypeIndex), flag);
	}

	public static boolean hasFlag(DataType dataType, int dataTypeIndex, DetailSettingsFlags flag) {
		return hasBit(keyFor("DetailSettingsFlags", dataType, dataTypeIndex), flag);
	}

	/**
	 * Tests a bit of an int setting of the selected skin.
	 */
	private static boolean hasBit(String key, ISeedEnum flag) {
		// A setting of 6 tested with bit 2 gives 6 & 2 = 2, which is true; tested with bit 1 it
		// gives 0, which is false. A missing setting counts as 0, so every flag is off.
		return (getSettings(EventApplication.getContext()).getInt(key, 0) & flag.toInt()) != 0;
	}
}
