/*
 * Checks SeedPreferences in three areas: settings loaded from the skin database's Settings table,
 * a stored social login surviving a reload, and the database chosen by the selected skin. Settings
 * rows are written through the provider's sql path, and they only show in reads after
 * loadSettings, as the flag checks on either side of it show.
 */
package com.dravera.stlouismarathon.util;

import static com.dravera.stlouismarathon.TestData.row;
import static com.dravera.stlouismarathon.TestData.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.dravera.stlouismarathon.enums.GeneralSettingsFlags;
import com.dravera.stlouismarathon.sociallogin.SocialLoginApiType;
import com.dravera.stlouismarathon.sociallogin.SocialLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeedPreferencesTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void settingsComeFromTheSettingsTable() {
		ContentValues sql = new ContentValues();
		sql.put("sql", "INSERT INTO Settings (Name, Value) VALUES ('DynamicUpdateVersion', '7'), ('GeneralSettingsFlags', '2')");
		mApp.getContentResolver().update(uri("sql"), sql, null, null);
		// With no skin selected, the skin is stlouismarathon.
		assertEquals("stlouismarathon", SeedPreferences.getSelectedSkin(mApp));
		// The rows are in the table, but the flags were loaded earlier, so BackgroundUpdates is
		// still off.
		assertFalse(SeedPreferences.hasFlag(GeneralSettingsFlags.BackgroundUpdates));

		SeedPreferences settings = SeedPreferences.loadSettings(mApp, "stlouismarathon");
		// Values are stored as text, and getInt parses "7". The missing StaticUpdateVersion falls
		// back to the default 1.
		assertEquals(7, settings.getInt("DynamicUpdateVersion", 1));
		assertEquals("7", settings.getString("DynamicUpdateVersion", null));
		assertEquals(1, settings.getInt("StaticUpdateVersion", 1));
		// A flags value of 2 sets BackgroundUpdates and leaves HideTitles off.
		assertTrue(SeedPreferences.hasFlag(GeneralSettingsFlags.BackgroundUpdates));
		assertFalse(SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles));
	}

	@Test
	public void reloadingKeepsAStoredLogin() {
		SeedPreferences settings = SeedPreferences.getSettings(mApp);
		// A login set on the old settings object is still reported by the object loadSettings
		// returns, while another API type stays logged out.
		SocialLoginManager.setLoggedIn(settings, SocialLoginApiType.DoStuff, true);
		SocialLoginManager.setUsername(settings, SocialLoginApiType.DoStuff, "alice");
		settings = SeedPreferences.loadSettings(mApp, "stlouismarathon");
		assertTrue(SocialLoginManager.isLoggedIn(settings, SocialLoginApiType.DoStuff));
		assertFalse(SocialLoginManager.isLoggedIn(settings, SocialLoginApiType.Foursquare));
		assertEquals("alice on DoStuff", SocialLoginManager.getSocialAccountName(settings, mApp.getResources(), SocialLoginApiType.DoStuff));
	}

	@Test
	public void aChildSkinHasItsOwnDatabase() {
		row("Instances", "_id", 1, "Active", 1);
		// Switching the selected skin makes the provider use child.sqlite, which has none of the
		// rows written to the first skin's database.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(SeedPreferences.PREF_SELECTED_SKIN, "child").commit();
		Cursor c = mApp.getContentResolver().query(uri("instances"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// Both database files now exist, and the first skin's is named stlouismarathon_1.sqlite.
		assertTrue(mApp.getDatabasePath("child.sqlite").exists());
		assertTrue(mApp.getDatabasePath("stlouismarathon_1.sqlite").exists());
	}
}
