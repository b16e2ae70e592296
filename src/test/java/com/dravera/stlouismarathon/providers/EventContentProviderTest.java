/*
 * Exercises the app's content provider through the application's ContentResolver, on top of the
 * rows TestData.seedEvents adds before each test. Reads go through count and first, which open a
 * cursor for a path and always close it. Writes go through insert, update, delete and applyBatch,
 * and are checked by re-reading and by the URIs the resolver was notified of. Some paths change
 * their joins with settings, so those tests write settings before querying. The sql path takes a
 * raw statement: in the selection for queries, and in the sql value for updates.
 */
package com.dravera.stlouismarathon.providers;

import static com.dravera.stlouismarathon.TestData.NOW;
import static com.dravera.stlouismarathon.TestData.row;
import static com.dravera.stlouismarathon.TestData.seedEvents;
import static com.dravera.stlouismarathon.TestData.settings;
import static com.dravera.stlouismarathon.TestData.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventContentProviderTest {

	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
		seedEvents();
	}

	private int count(String path) {
		return count(path, null);
	}

	/**
	 * A null projection asks for every column. The finally block closes the cursor even when
	 * getCount throws.
	 */
	private int count(String path, String[] projection) {
		Cursor c = mResolver.query(uri(path), projection, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * Returns the first row's projected column as a String, or null when the path yields no rows.
	 */
	private String first(String path, String column) {
		Cursor c = mResolver.query(uri(path), new String[] { column }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void everyQueryPathSelectsItsRows() {
		// Ads rows for instances 1, 0 and 2. The ads/1 path expects 2, the rows of instance 1 and
		// instance 0 but not 2. Featured below follows the same pattern.
		row("Ads", "InstanceID", 1); row("Ads", "InstanceID", 0); row("Ads", "InstanceID", 2);
		row("Assets", "Name", "logo.png");
		row("BeaconGroups", "_id", 1, "Name", "Finish");
		// beacon/500 finds the beacon by its Identifier 500, not by _id 1.
		row("Beacons", "_id", 1, "BeaconGroupId", 1, "Identifier", 500);
		// ParentType 10 attaches time 1 to beacon 1, which beacontimes/500 counts.
		row("TimeAssociations", "TimeID", 1, "ParentID", 1, "ParentType", 10);
		// Logs at NOW and NOW - 1000. With since NOW - 500 only the first is newer, so both
		// beaconlogs paths expect 1.
		row("BeaconLogs", "BeaconId", 1, "CreatedAt", NOW, "LogType", 1);
		row("BeaconLogs", "BeaconId", 1, "CreatedAt", NOW - 1000, "LogType", 1);
		row("CellButtonFormat", "Name", "b"); row("CellLineFormat", "Name", "l");
		row("DetailContentControls", "DataType", 1, "DataTypeIndex", 0);
		row("DetailContentControls", "DataType", 2, "DataTypeIndex", 0);
		// eventinfo/1/parent/0 expects only row 1 and parent/1 only row 2. Row 3 belongs to
		// instance 2 and is never counted.
		row("EventInfo", "_id", 1, "InstanceID", 0, "ParentEventInfoID", 0);
		row("EventInfo", "_id", 2, "InstanceID", 1, "ParentEventInfoID", 1);
		row("EventInfo", "_id", 3, "InstanceID", 2, "ParentEventInfoID", 0);
		row("Featured", "InstanceID", 1); row("Featured", "InstanceID", 0); row("Featured", "InstanceID", 2);
		row("FeedinatorFeeds", "Name", "f");
		row("FeedTypes", "_id", 1, "Type", 3);
		row("Feeds", "_id", 1, "FeedTypeID", 1);
		row("StoryCache", "_id", 1, "FeedID", 1);
		row("StoryCache", "_id", 2, "FeedID", 25261);
		row("Games", "_id", 1, "InstanceID", 1, "GameType", 11, "MapId", 1);
		row("Games", "_id", 2, "InstanceID", 0, "GameType", 11);
		row("Games", "_id", 3, "InstanceID", 1, "GameType", 5);
		row("ScavengerItems", "_id", 1, "GameID", 1); row("ScavengerItems", "_id", 2, "GameID", 1);
		row("Lists", "_id", 1, "ListNumber", 0);
		row("Links", "ParentID", 1, "ParentType", 1); row("Links", "ParentID", 1, "ParentType", 2);
		row("MenuItems", "InstanceID", 0, "ParentMenuItemID", 0, "Active", 1);
		row("MenuItems", "InstanceID", 1, "ParentMenuItemID", 1, "Active", 1);
		row("MenuItems", "InstanceID", 1, "ParentMenuItemID", 0, "Active", 0);
		row("Notes", "ParentType", 1, "ParentID", 1, "Text", "Bring gels");
		row("PushMessageTopics", "Name", "news");
		row("Settings", "Name", "MenuType", "Value", 1);
		row("Sponsors", "_id", 1); row("SubItems", "_id", 1, "ItemID", 1);
		row("Vendors", "_id", 1); row("VendorItems", "_id", 1, "VendorID", 1);
		row("Maps", "_id", 1, "FileName", "course.png");
		row("MapLayers", "_id", 1, "MapID", 1);
		row("MapAnnotations", "LayerID", 1, "Name", "Water station");
		row("MapPins", "MapID", 1);
		row("WeatherItems", "InstanceID", 1);

		// Each entry is a path and its expected row count. In instance 1, event 1 sits at index 1
		// and event 2 at index 2. So datatypelist index/0 counts 2 and index/1 counts only event
		// 1. Inactive instance 2 gives 0 for instance/2 and is left out of instances.
		String[][] expected = {
				{ "ads/1", "2" }, { "assets", "1" }, { "beacon/500", "1" }, { "beacontimes/500", "1" },
				{ "beaconlogs/1/since/" + (NOW - 500) + "/type/1", "1" },
				{ "beaconlogsgroups/1/since/" + (NOW - 500) + "/type/1", "1" },
				{ "cellbuttonformat", "1" }, { "celllineformat", "1" }, { "detailcontentcontrols/1/index/0", "1" },
				{ "eventinfo/1/parent/0", "1" }, { "eventinfo/1/parent/1", "1" }, { "event/1/timeassociation/1", "1" },
				{ "featured/1", "2" }, { "feedinator", "1" }, { "feeds/all/type/3", "1" }, { "feedtype/3", "1" },
				{ "gametypes/1", "2" }, { "genericlistitem/0/list/1", "1" }, { "instances", "1" }, { "instance/1", "1" },
				{ "instance/2", "0" }, { "item/1", "1" }, { "links/1/parenttype/1", "1" }, { "locations/1", "1" },
				{ "menuitems/1", "1" }, { "menuitems/1/submenu/1", "1" }, { "menuitems/1/sliding", "1" },
				{ "note/1/parentid/1", "1" }, { "pushtopics", "1" }, { "scavengerhunts/1", "2" },
				{ "scavengerhunt/1", "2" }, { "scavengerlist/1", "2" }, { "scavengeritem/1", "1" }, { "settings", "1" },
				{ "sponsor/1", "1" }, { "stories", "1" }, { "story/1", "1" }, { "subitem/1", "1" }, { "ticker", "1" },
				{ "tiledmap/course.png", "1" }, { "tiledmapannotations/1", "1" }, { "tiledmapflags/1", "1" },
				{ "tiledmaplayers/1", "1" }, { "tiledmapsearch/1/term/water", "1" }, { "timeintervals/1", "1" },
				{ "times/1/events/index/0/interval/1", "2" }, { "timesassociations/1/events/index/0/interval/1", "2" },
				{ "timespan/1/events/index/0/interval/1", "2" }, { "timespan/1/events/index/1/interval/1", "1" },
				{ "timespanforparent/1/events/index/0/interval/1/2/parentid/1", "1" },
				{ "userdata/parentid/1/parenttype/1", "1" }, { "vendor/1", "1" }, { "vendoritem/1", "1" }, { "weather/1", "1" },
				{ "datatypelist/1/datatype/1/index/0", "2" }, { "datatypelist/1/datatype/1/index/1", "1" },
				{ "datatypelist/1/datatype/2/index/0", "2" },
				{ "datatypelistforparent/1/datatype/1/index/0/parenttype/2/parentid/1", "1" },
				{ "datatypelistforparent/1/datatype/6/index/0/parenttype/2/parentid/1", "1" },
				{ "datatypeembeddedlist/1/datatype/2/index/0/parenttype/1/parentid/1", "1" },
		};
		// The path is the assertion message, so a failure names the path that miscounted.
		for (String[] pathAndCount : expected) {
			assertEquals(pathAndCount[0], Integer.parseInt(pathAndCount[1]), count(pathAndCount[0]));
		}
		// On the sql path the selection is the whole statement, and all three seeded events come
		// back.
		Cursor c = mResolver.query(uri("sql"), null, "SELECT * FROM Events", null, null);
		assertEquals(3, c.getCount());
		c.close();
	}
	@Test
	public void listsFollowTheirSettings() {
		String events = "datatypelist/1/datatype/1/index/0";
		// Past events are hidden once HidePastEvents is set.
		settings("HidePastEvents", "1");
		// Event 2's only time is ten days past, so the list drops from 2 to 1.
		assertEquals(1, count(events));
		// The user data join comes with its flag, for that data type and index alone.
		settings("UserDataFlags_1_1", "1");
		// The seeded UserData row for parent 1, type 1 supplies Favorite 1.
		assertEquals("1", first("datatypelist/1/datatype/1/index/1", "UserData.Favorite"));
		try {
			// Index 0 has no flag, so the query has no UserData table, the column is unknown and
			// the query fails with SQLException.
			count(events, new String[] { "UserData.Favorite" });
			fail("user data joined without its flag");
		} catch (SQLException expected) {
		}
		// Time interval headers bring the interval's name.
		settings("ListHeaderType_1_0", "3");
		// Value 3 for data type 1, index 0 joins the interval covering the event, and the seeded
		// interval is named Race month.
		assertEquals("Race month", first(events, "HeaderIntervals.Name"));
	}

	@Test
	public void detailsJoinNotesWhenTheyAreUsed() {
		// seedEvents adds no notes, so this is the only one. The DetailSettingsFlags setting for
		// type 1, index 0 adds the Notes join to the event detail path.
		row("Notes", "ParentType", 1, "ParentID", 1, "Text", "Bring gels");
		settings("DetailSettingsFlags_1_0", "1");
		assertEquals("Bring gels", first("event/1/timeassociation/1", "Notes.Text"));
	}

	@Test
	public void writesChangeRowsAndNotify() {
		Uri notes = uri("note/1/parentid/1");
		// insert returns the new row's URI, and that URI is the first one the resolver was
		// notified of.
		Uri inserted = mResolver.insert(notes, values("ParentType", "1", "ParentID", "1", "Text", "Start at 7"));
		assertEquals(inserted, shadowOf(mResolver).getNotifiedUris().get(0).uri);
		assertEquals(1, count("note/1/parentid/1"));
		// The selection ParentID = ? with 1 matches the single note, so one row changes.
		assertEquals(1, mResolver.update(notes, values("Text", "Start at 8"), "ParentID = ?", new String[] { "1" }));
		assertEquals("Start at 8", first("note/1/parentid/1", "Text"));
		Uri userData = uri("userdata/parentid/1/parenttype/1");
		assertEquals(1, mResolver.update(userData, values("Favorite", "0"), null, null));
		assertEquals(1, mResolver.delete(userData, null, null));
		assertEquals(0, count("userdata/parentid/1/parenttype/1"));
		// The insert, two updates and one delete each notified once: four URIs, three of them
		// after the insert.
		assertEquals(3, shadowOf(mResolver).getNotifiedUris().size() - 1);
		// Raw SQL runs through update and notifies nothing.
		assertEquals(1, mResolver.update(uri("sql"), values("sql", "DELETE FROM Notes"), null, null));
		assertEquals(0, count("note/1/parentid/1"));
		assertEquals(4, shadowOf(mResolver).getNotifiedUris().size());
	}

	@Test
	public void updatesByIdKeepToTheRowAndSelection() {
		row("Assets", "_id", 1, "Name", "logo.png");
		row("Assets", "_id", 2, "Name", "map.png");
		// Both the id in asset/1 and the selection apply. Row 1 is not named map.png, so nothing
		// changes.
		assertEquals(0, mResolver.update(uri("asset/1"), values("Downloaded", "1"), "Name = ?", new String[] { "map.png" }));
		assertEquals(1, mResolver.update(uri("asset/1"), values("Downloaded", "1"), "Name = ?", new String[] { "logo.png" }));
		// Exactly one row, _id 1, ends up with Downloaded = 1.
		Cursor c = mResolver.query(uri("assets"), new String[] { "_id" }, "Downloaded = 1", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void badRawSqlIsLoggedNotThrown() {
		// A failing raw query yields a null cursor and a failing raw update returns 0, and neither
		// throws.
		assertNull(mResolver.query(uri("sql"), null, "SELECT * FROM Nowhere", null, null));
		assertEquals(0, mResolver.update(uri("sql"), values("sql", "DELETE FROM Nowhere"), null, null));
	}

	@Test
	public void aFailedInsertThrows() {
		try {
			// The unknown column makes the insert throw SQLException, and its message includes the
			// path ads/1.
			mResolver.insert(uri("ads/1"), values("NoSuchColumn", "1"));
			fail();
		} catch (SQLException expected) {
			assertTrue(expected.getMessage().contains("ads/1"));
		}
	}

	@Test
	public void applyBatchRunsEveryOperation() throws Exception {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(ContentProviderOperation.newInsert(uri("weather/1")).withValue("InstanceID", 1).build());
		operations.add(ContentProviderOperation.newInsert(uri("weather/1")).withValue("NoSuchColumn", 1).build());
		operations.add(ContentProviderOperation.newInsert(uri("weather/1")).withValue("InstanceID", 1).build());
		// The failing middle insert leaves a null result slot, while the first and third still
		// insert, giving two weather rows.
		assertNull(mResolver.applyBatch("com.dravera.stlouismarathon", operations)[1]);
		assertEquals(2, count("weather/1"));
	}

	@Test
	public void typesAndUnknownUris() {
		// List paths report a cursor.dir MIME type and single-row paths a cursor.item type.
		assertEquals("vnd.android.cursor.dir/vnd.seedlabs.event", mResolver.getType(uri("datatypelist/1/datatype/1/index/0")));
		assertEquals("vnd.android.cursor.item/vnd.seedlabs.vendor", mResolver.getType(uri("vendor/1")));
		// Each call must throw IllegalArgumentException starting with Unknown URI. That covers
		// unknown paths for query and update, and settings, which can be queried, for getType and
		// delete.
		for (Runnable call : new Runnable[] {
				() -> mResolver.query(uri("nowhere"), null, null, null, null),
				() -> mResolver.getType(uri("settings")),
				() -> mResolver.delete(uri("settings"), null, null),
				() -> mResolver.update(uri("nowhere/1"), values("a", "b"), null, null) }) {
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
				assertTrue(expected.getMessage().startsWith("Unknown URI"));
			}
		}
	}

	/**
	 * Name and value pairs, all stored as strings.
	 */
	private static ContentValues values(String... namesAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return values;
	}
}
