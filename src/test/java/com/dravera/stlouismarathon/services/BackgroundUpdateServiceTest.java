/*
 * Checks the background update service against CloudServer serving a temporary folder, with
 * CloudDirectory pointed at it before each test. Update files are XML with a version attribute and
 * row elements. Files under Updates/ named update-N.xml raise DynamicUpdateVersion and
 * staticupdate-N.xml raise StaticUpdateVersion. Each test writes files, runs the service to
 * completion, then reads the versions and the active instances. The service also reads files from
 * the app cache under skins/stlouismarathon/update, and applied files do not stay there.
 */
package com.dravera.stlouismarathon.services;

import static com.dravera.stlouismarathon.TestData.settings;
import static com.dravera.stlouismarathon.TestData.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravera.stlouismarathon.util.SeedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateServiceTest {

	/**
	 * Root of the files CloudServer serves, which JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final Application mApp = RuntimeEnvironment.getApplication();
	private CloudServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = new CloudServer(mFolder.getRoot());
		settings("CloudDirectory", mServer.getUrl());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** An update file that adds an active instance. */
	private static void writeUpdate(File file, int version, int instanceId) throws Exception {
		// Creates missing folders first. The single row adds instance instanceId with Active 1, so
		// it shows in the instances count.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<update version=\"" + version + "\"><row table=\"Instances\" _id=\"" + instanceId
				+ "\" Active=\"1\" Name=\"Race " + instanceId + "\"/></update>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Files CloudServer serves live in the Updates folder of the root.
	 */
	private File served(String name) {
		return new File(mFolder.getRoot(), "Updates/" + name);
	}

	/** Starts the service as the host does and waits for its work to end. */
	private void runService() {
		// startCommand(0, 1) passes no flags and start id 1. The service's work runs on its own
		// looper, read by reflection from mServiceLooper and idled until empty.
		BackgroundUpdateService service = Robolectric.buildService(BackgroundUpdateService.class).create().startCommand(0, 1).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	private int version(String type) {
		// A version never written reads as 1, the starting point for both types.
		return SeedPreferences.getSettings(mApp).getInt(type + "UpdateVersion", 1);
	}

	private int instances() {
		// The instances path counts only active instances.
		Cursor c = mApp.getContentResolver().query(uri("instances"), null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void successiveUpdatesAreAppliedInOrder() throws Exception {
		writeUpdate(served("update-2.xml"), 2, 20);
		writeUpdate(served("update-3.xml"), 3, 30);
		writeUpdate(served("staticupdate-2.xml"), 2, 21);
		// One run takes one file per type: update-2 and staticupdate-2 are applied and add
		// instances 20 and 21, while update-3 waits.
		runService();
		assertEquals(2, version("Dynamic"));
		assertEquals(2, version("Static"));
		assertEquals(2, instances());
		// The second run moves Dynamic from 2 to 3 with update-3 and adds instance 30.
		runService();
		assertEquals(3, version("Dynamic"));
		assertEquals(3, instances());
		// Applied files are not kept in the cache.
		assertFalse(new File(mApp.getCacheDir(), "skins/stlouismarathon/update/update-3.xml").exists());
	}

	@Test
	public void testModeAsksForTheTestFile() throws Exception {
		// With test_mode set in the default preferences, update-2-test.xml is applied instead of
		// update-2.xml, so instance 22 exists and 20 does not.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("test_mode", true).commit();
		writeUpdate(served("update-2.xml"), 2, 20);
		writeUpdate(served("update-2-test.xml"), 2, 22);
		runService();
		assertEquals(1, mApp.getContentResolver().query(uri("instance/22"), null, null, null, null).getCount());
		assertEquals(0, mApp.getContentResolver().query(uri("instance/20"), null, null, null, null).getCount());
	}

	@Test
	public void aCachedFileIsAppliedWithoutADownload() throws Exception {
		// Only a cached static file exists and nothing is served, yet it is applied, and its
		// instance 21 makes the count 1.
		writeUpdate(new File(mApp.getCacheDir(), "skins/stlouismarathon/update/staticupdate-2.xml"), 2, 21);
		runService();
		assertEquals(2, version("Static"));
		assertEquals(1, version("Dynamic"));
		assertEquals(1, instances());
	}

	@Test
	public void aFileThatFailsIsNotAppliedInPart() throws Exception {
		served("update-2.xml").getParentFile().mkdirs();
		// The second row names a table that does not exist, so nothing from the file is kept:
		// instance 20 is absent and the version stays 1.
		Files.write(served("update-2.xml").toPath(), ("<update version=\"2\"><row table=\"Instances\" _id=\"20\" Active=\"1\"/>"
				+ "<row table=\"Nowhere\" _id=\"1\"/></update>").getBytes(StandardCharsets.UTF_8));
		runService();
		assertEquals(1, version("Dynamic"));
		assertEquals(0, instances());
		// The downloaded copy stays, to be applied from the cache next time.
		assertTrue(new File(mApp.getCacheDir(), "skins/stlouismarathon/update/update-2.xml").exists());
	}

	@Test
	public void noFileOnTheServerChangesNothing() {
		// An empty server folder leaves both versions at 1 and no instances.
		runService();
		assertEquals(1, version("Dynamic"));
		assertEquals(1, version("Static"));
		assertEquals(0, instances());
	}

	@Test
	public void theAlarmRunsWhileBackgroundUpdatesIsSet() {
		AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		// GeneralSettingsFlags 2 sets the BackgroundUpdates flag, and onCreate then schedules an
		// alarm whose intent targets this service.
		settings("GeneralSettingsFlags", "2");
		mApp.onCreate();
		assertEquals(BackgroundUpdateService.class.getName(),
				shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		runService();
		// A run while the flag is set leaves exactly one alarm, not a second one.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		// With the flag cleared, the next run leaves no alarm scheduled.
		settings("GeneralSettingsFlags", "0");
		runService();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
