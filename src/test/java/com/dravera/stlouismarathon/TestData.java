/*
 * Shared helpers for the Robolectric tests: content URIs for the app's provider, the selected
 * skin's database, row inserts, settings writes and a fixed set of event-day rows. Rows go
 * straight into the database rather than through the provider, so no change notification is sent.
 * Settings writes are followed by a reload, so later reads see them.
 */
package com.dravera.stlouismarathon;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dravera.stlouismarathon.util.SeedPreferences;

import org.robolectric.RuntimeEnvironment;

/**
 * Rows for the tests, written into the selected skin's database.
 */
public class TestData {

	/**
	 * Current time in seconds, fixed once when the class loads, so seeded dates and paths built
	 * from it agree. 86400 below is one day in seconds.
	 */
	public static final long NOW = System.currentTimeMillis() / 1000;

	public static Uri uri(String path) {
		return Uri.parse("content://com.dravera.stlouismarathon/" + path);
	}

	/**
	 * The database the provider reads for the selected skin, taken from that skin's settings
	 * object.
	 */
	public static SQLiteDatabase db() {
		return SeedPreferences.getSettings(RuntimeEnvironment.getApplication()).getDatabase();
	}

	/** Inserts a row given as column, value pairs. */
	public static void row(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Walks the varargs two at a time, names in even slots and values in odd slots. Each value
		// is stored as its String.valueOf text, so 1 becomes "1". An odd-length list throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		// insertOrThrow raises SQLException on an unknown table or column instead of returning -1.
		db().insertOrThrow(table, null, values);
	}

	/** Stores settings and reloads them, as an update would. */
	public static void settings(String... namesAndValues) {
		SeedPreferences settings = SeedPreferences.getSettings(RuntimeEnvironment.getApplication());
		for (int i = 0; i < namesAndValues.length; i += 2) {
			settings.putString(namesAndValues[i], namesAndValues[i + 1]);
		}
		// Without this reload, values fixed at load time, such as the flags
		// SeedPreferences.hasFlag reads, would keep their old state.
		SeedPreferences.loadSettings(RuntimeEnvironment.getApplication(), SeedPreferences.getSelectedSkin(RuntimeEnvironment.getApplication()));
	}

	/**
	 * An event day: instance 1 is active, 2 is not; events 1 (index 1, upcoming) and 2 (index 2,
	 * past) are in instance 1, event 3 in instance 2; item 1 takes part in event 1.
	 */
	public static void seedEvents() {
		row("Instances", "_id", 1, "Active", 1, "Name", "Race weekend");
		row("Instances", "_id", 2, "Active", 0, "Name", "Last year");
		row("Locations", "_id", 1, "InstanceID", 1, "Name", "Start line");
		row("Locations", "_id", 2, "InstanceID", 2, "Name", "Old start");
		row("Events", "_id", 1, "LocationID", 1, "DataTypeIndex", 1, "Name", "Marathon");
		row("Events", "_id", 2, "LocationID", 1, "DataTypeIndex", 2, "Name", "Expo");
		row("Events", "_id", 3, "LocationID", 2, "DataTypeIndex", 1, "Name", "Old race");
		// Time 1 is one day ahead and time 2 ten days back, so event 1 is upcoming and event 2 is
		// past. TimeAssociation 3 reuses time 1 for event 3.
		row("Times", "_id", 1, "StartDate", NOW + 86400);
		row("Times", "_id", 2, "StartDate", NOW - 10 * 86400);
		row("TimeAssociations", "_id", 1, "TimeAssociationID", 1, "TimeID", 1, "ParentID", 1, "ParentType", 1);
		row("TimeAssociations", "_id", 2, "TimeAssociationID", 2, "TimeID", 2, "ParentID", 2, "ParentType", 1);
		row("TimeAssociations", "_id", 3, "TimeAssociationID", 3, "TimeID", 1, "ParentID", 3, "ParentType", 1);
		// The interval runs from 30 days before to 30 days after NOW, so both times fall inside
		// it.
		row("TimeIntervals", "_id", 1, "InstanceId", 1, "StartDate", NOW - 30 * 86400, "EndDate", NOW + 30 * 86400, "Name", "Race month");
		// Both items are in instance 1 at index 0, but only item 1 is linked to event 1 through
		// Participants.
		row("Items", "_id", 1, "InstanceID", 1, "DataTypeIndex", 0, "Name", "Runner");
		row("Items", "_id", 2, "InstanceID", 1, "DataTypeIndex", 0, "Name", "Pacer");
		row("Participants", "EventID", 1, "ItemID", 1);
		// Favorite 1 for ParentId 1 with ParentType 1, the pair the userdata path and the UserData
		// join look up.
		row("UserData", "ParentId", 1, "ParentType", 1, "Favorite", 1);
	}
}
