/*
 * Builds the pieces of list SQL for a DataType: its table name, the joins to Instances, to header
 * time intervals and to parent links, and the WHERE test that keeps one parent's rows. Each join
 * string begins with a space so it can be appended straight after the FROM table, and numeric ids
 * are concatenated into the SQL text. unbindDrawables is a separate helper that walks a view tree.
 */
package com.dravera.stlouismarathon.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravera.stlouismarathon.enums.DataType;
import com.dravera.stlouismarathon.enums.ListHeaderType;

/**
 * SQL fragments for the content provider's list queries, and view helpers.
 */
public class SeedUtils {

	public static String getTableNameForDataType(DataType dataType) {
		// None and any type not listed give null.
		switch (dataType) {
			case Event: return "Events";
			case Item: return "Items";
			case Sponsor: return "Sponsors";
			case Vendor: return "Vendors";
			case VendorItem: return "VendorItems";
			case SubItem: return "SubItems";
			case List: return "Lists";
			case Location: return "Locations";
			case FeaturedContent: return "Featured";
			case Beacon: return "Beacons";
			case ScavengerHunt: return "Games";
			default: return null;
		}
	}

	/**
	 * Joins the Instances table that list queries filter on: events through their location, other
	 * types through their own InstanceID.
	 */
	public static String getJoinStringForInstanceTable(DataType dataType) {
		if (dataType == DataType.Event) {
			// Events reach their instance through their location, so two joins are needed.
			return " LEFT JOIN Locations ON Events.LocationID = Locations._id LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
		}
		// Expects the type's table to have an InstanceID column; for example, Sponsor gives LEFT
		// JOIN Instances ON Sponsors.InstanceID = Instances._id.
		return " LEFT JOIN Instances ON " + getTableNameForDataType(dataType) + ".InstanceID = Instances._id";
	}

	/**
	 * Joins the data that a list's headers show. Names and times are already in each row, so only
	 * time interval headers need a join.
	 */
	public static String getJoinStringForHeaderData(ListHeaderType headerType, DataType dataType, String table, int instanceId) {
		if (headerType != ListHeaderType.TimeInterval) {
			return "";
		}
		// The range is half-open, so a start equal to an interval's EndDate falls in the next
		// interval. The query must already include a Times table to join against.
		return " LEFT JOIN TimeIntervals HeaderIntervals ON Times.StartDate >= HeaderIntervals.StartDate"
				+ " AND Times.StartDate < HeaderIntervals.EndDate AND HeaderIntervals.InstanceId = " + instanceId;
	}

	/**
	 * Joins the table that links a data type to its parent: Participants between events and items.
	 * Sub items and vendor items hold their parent's id themselves.
	 */
	public static String getJoinStringForListQueriesWithParent(DataType dataType, DataType parentDataType) {
		// Only the Event and Item pairs need a link table; every other pair gets no join.
		if (dataType == DataType.Event && parentDataType == DataType.Item) {
			return " JOIN Participants ON Events._id = Participants.EventID";
		} else if (dataType == DataType.Item && parentDataType == DataType.Event) {
			return " JOIN Participants ON Items._id = Participants.ItemID";
		}
		return "";
	}

	/**
	 * Keeps the rows linked to the parent; with no link in the schema for the pair, none.
	 */
	public static String getWhereClauseForListQueriesWithParent(DataType dataType, DataType parentDataType, int parentDataTypeId) {
		if (dataType == DataType.Event && parentDataType == DataType.Item) {
			return "Participants.ItemID = " + parentDataTypeId;
		} else if (dataType == DataType.Item && parentDataType == DataType.Event) {
			return "Participants.EventID = " + parentDataTypeId;
		} else if (dataType == DataType.SubItem && parentDataType == DataType.Item) {
			return "SubItems.ItemID = " + parentDataTypeId;
		} else if (dataType == DataType.VendorItem && parentDataType == DataType.Vendor) {
			return "VendorItems.VendorID = " + parentDataTypeId;
		}
		// 0 is always false in SQLite, so an unsupported pair lists no rows rather than every row.
		return "0";
	}

	/**
	 * Detaches the drawables of a view tree so their bitmaps can be freed.
	 */
	public static void unbindDrawables(View view) {
		// Clearing the callback stops the drawable from keeping a reference to the view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children are only unbound and never removed.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
