/*
 * Serves the event app's SQLite data through the Android ContentProvider interface, turning each
 * URI into table joins and filters. A UriMatcher built in onCreate maps each path held in string
 * resources to a UriCode. query, getType, insert, delete and update switch on that code and read
 * numeric path segments (ids, data types, instance ids) by position straight into the SQL. Before
 * touching the database, every data method recomputes the file name for the selected skin and
 * replaces the shared DBHelper when it differs, so the skin can change while the provider is
 * alive. The data methods are synchronized on the provider, and applyBatch runs its operations
 * through them inside one transaction.
 */
package com.dravera.stlouismarathon.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravera.stlouismarathon.EventApplication;
import com.dravera.stlouismarathon.R;
import com.dravera.stlouismarathon.data.DBHelper;
import com.dravera.stlouismarathon.enums.DataType;
import com.dravera.stlouismarathon.enums.DetailSettingsFlags;
import com.dravera.stlouismarathon.enums.ListHeaderType;
import com.dravera.stlouismarathon.enums.UriCode;
import com.dravera.stlouismarathon.enums.UserDataFlags;
import com.dravera.stlouismarathon.util.LogUtils;
import com.dravera.stlouismarathon.util.SeedPreferences;
import com.dravera.stlouismarathon.util.SeedUtils;
import com.dravera.stlouismarathon.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * ContentProvider for the event app's database
 */
public class EventContentProvider extends ContentProvider {
	
    /**
     * Log tag shared by the verbose log in query and the LogUtils calls in the other methods.
     */
    private static final String TAG = LogUtils.makeLogTag(EventContentProvider.class);
    
	/**
	 * Built once in onCreate and read by query, getType, insert, delete and update. A URI it does
	 * not know matches as UriMatcher.NO_MATCH, and the switch statements send that to their
	 * default branch.
	 */
	private UriMatcher mURIMatcher;
	/**
	 * Shared by all data methods and replaced in place whenever the selected skin's database name
	 * no longer matches. Every method that swaps or uses it is synchronized, so a swap never
	 * happens halfway through another call.
	 */
	private DBHelper mOpenHelper;

	/**
	 * Builds and returns the UriMatcher Object
	 */
	private UriMatcher buildUriMatcher(Resources res) {
		// Each resource path is registered under the app's authority with the ordinal of its
		// UriCode, so UriCode.fromInt can turn a match back into the enum. The segment positions
		// query reads later (1, 3, 5, 7, 9) depend on how these resource paths are laid out.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		// add a code for each type of URI you want
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.ads_path), UriCode.Ads.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.assets_path), UriCode.Assets.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.asset_path), UriCode.Asset.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.beacon_path), UriCode.Beacon.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.beacon_times_path), UriCode.BeaconTimes.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.beacon_groups_path), UriCode.BeaconGroups.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.beacon_logs_path), UriCode.BeaconLogs.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.beacon_logs_groups_path), UriCode.BeaconLogsGroups.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.cell_button_format_path), UriCode.CellButtonFormat.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.cell_line_format_path), UriCode.CellLineFormat.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.ctmap_drop_pins_path), UriCode.CTMapDropPin.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.data_type_list_path), UriCode.DataTypeList.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.data_type_list_for_parent_path), UriCode.DataTypeListForParent.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.data_type_embedded_list_path), UriCode.DataTypeListEmbedded.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.detail_content_controls_path), UriCode.DetailContentControls.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.event_info_path), UriCode.EventInfo.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.event_path), UriCode.Event.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.featured_path), UriCode.Featured.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.feedinator_path), UriCode.Feedinator.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.feeds_path), UriCode.Feeds.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.feed_type_path), UriCode.FeedType.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.game_types_path), UriCode.GameTypes.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.generic_list_item_path), UriCode.GenericListItem.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.instances_path), UriCode.Instances.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.instance_path), UriCode.Instance.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.item_path), UriCode.Item.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.links_path), UriCode.Links.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.locations_path), UriCode.Locations.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.menuitems_path), UriCode.MenuItems.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.menuitems_submenu_path), UriCode.MenuItemsSubMenu.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.menuitems_sliding_path), UriCode.MenuItemsSliding.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.note_path), UriCode.Note.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.push_topic_path), UriCode.PushMessageTopics.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.scavenger_hunts_path), UriCode.ScavengerHunts.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.scavenger_hunt_path), UriCode.ScavengerHunt.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.scavenger_list_path), UriCode.ScavengerList.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.scavenger_item_path), UriCode.ScavengerItem.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.settings_path), UriCode.Settings.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.sponsor_path), UriCode.Sponsor.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.sql_path), UriCode.Sql.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.stories_path), UriCode.Stories.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.story_path), UriCode.Story.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.subitem_path), UriCode.SubItem.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.ticker_path), UriCode.Ticker.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.tiled_map_path), UriCode.TiledMap.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.tiled_map_annotations_path), UriCode.TiledMapAnnotations.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.tiled_map_flags_path), UriCode.TiledMapFlags.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.tiled_map_layers_path), UriCode.TiledMapLayers.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.tiled_map_layer_path), UriCode.TiledMapLayer.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.tiled_map_search_path), UriCode.TiledMapSearch.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.time_intervals_path), UriCode.TimeIntervals.ordinal());
		// Three different paths share the Timespan code, so query and getType cannot tell them
		// apart. All three take query's Timespan branch, which reads segments 1, 4 and 6.
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.times_path), UriCode.Timespan.ordinal());//same as timespan
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.times_associations_path), UriCode.Timespan.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.timespan_path), UriCode.Timespan.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.timespan_for_parent_path), UriCode.TimespanForParent.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.userdata_path), UriCode.UserData.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.userdata_totals_path), UriCode.UserDataTotals.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.vendor_path), UriCode.Vendor.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.vendor_item_path), UriCode.VendorItem.ordinal());
		matcher.addURI("com.dravera.stlouismarathon", res.getString(R.string.weather_path), UriCode.Weather.ordinal());

		return matcher;
	}

	/**
	 * Builds the URI matcher and opens the database helper for the selected skin
	 */
	@Override
	public boolean onCreate() {
		// The matcher must exist before any other callback runs, because every data method and
		// getType begins by matching the URI.
		mURIMatcher = buildUriMatcher(getContext().getResources());
		final String selectedSkin = SeedPreferences.getSelectedSkin(getContext());

		// The client's own event opens a versioned database. Any other selected skin opens the
		// unversioned helper. The data methods repeat this choice and reopen the helper if the
		// skin changes later.
		if (selectedSkin.equals(EventApplication.getClientEventID())) {
			mOpenHelper = new DBHelper(getContext(), selectedSkin, EventApplication.getDatabaseVersion(getContext()));
		} else {
			mOpenHelper = new DBHelper(getContext(), selectedSkin);
		}
		return true;
	}

	/**
	 * Main query method for the app
	 */
	@Override
	synchronized public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Resolves the database for the current skin, then runs either the raw Sql branch or one
		// case of the switch that sets tables and a base where clause. The resulting cursor is
		// registered for change notification on the requested URI.
		Log.v(TAG,"query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ") Selection = " + selection);

		// qb collects the tables, the distinct flag and a base where clause. After the switch,
		// qb.query ANDs the caller's selection onto that clause; appendWhere wraps it in
		// parentheses, so an OR inside it stays grouped. selectionArgs bind only the caller's
		// placeholders, because the built clauses contain none. groupBy is set only by GameTypes
		// and ScavengerHunts.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		// One builder is reused by most cases. Cases that need both a FROM string and a WHERE
		// string build the joins first, pass them to setTables, and then start a new builder for
		// the where clause.
		StringBuilder sb = new StringBuilder(); // used for constructing queries
		String groupBy = null;
		String table = null;
		// These defaults matter only to the list branches. A dataTypeIndex of 0 means no index
		// filter is added, and parentDataType None is used when the URI declares no parent.
		int instanceId = 0;
		DataType parentDataType = DataType.None;
		int parentDataTypeId = 0;
		DataType dataType = DataType.None;
		int dataTypeIndex = 0;
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		DataType infoDataType;
		String selectedSkin = SeedPreferences.getSelectedSkin(getContext());
		// Per-skin settings, read by the list branch for its header type and its HidePastEvents
		// options.
		SeedPreferences settings = SeedPreferences.getSettings(getContext(), selectedSkin);
		Boolean hasData;
		Boolean avgRatingEnabled;
		Boolean totalVotesEnabled;
		Boolean totalFavoritesEnabled;
		String databaseName;

		// True when the selected skin is not the client's own event; such child skins always use
		// an unversioned file name.
		Boolean useChildSkin = !selectedSkin.equals(EventApplication.getClientEventID());

		// For example, skin "abc" with version 7 gives "abc_7.sqlite". A child skin, or a version
		// of -100, gives "abc.sqlite". query, insert, delete, update and applyBatch each repeat
		// this same rule.
		if (useChildSkin || EventApplication.getDatabaseVersion(getContext()) == -100) {
            databaseName = String.format("%1$s.sqlite", selectedSkin);
        } else {
            databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin, EventApplication.getDatabaseVersion(getContext()));
			
		}
		// The names are compared ignoring case. The old helper is closed before the new one is
		// built, so only one helper stays open. A skin switch made elsewhere takes effect on the
		// next provider call.
		if(!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)){
			mOpenHelper.close();
			if (useChildSkin) {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin);
	        } else {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin, EventApplication.getDatabaseVersion(getContext()));
	        }
			
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// The Sql code runs the selection string itself as a complete statement with no bound
		// arguments. Projection, selectionArgs and sortOrder are ignored, and a failing statement
		// is logged and leaves c null.
		if (uriCode == UriCode.Sql) {
			try {
				c = db.rawQuery(selection, null);
			} catch (Exception e) {
				LogUtils.LOGW(TAG, e.getMessage());
			}
			
		} else {
		
			switch (uriCode) {
	
				case Ads:
					// Segment 1 is the instance id. Rows with InstanceID 0 are returned for every
					// instance as well.
					qb.setTables("Ads");
					
					qb.appendWhere("Ads.InstanceID = " + uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0"); 
	
					break;
				
				case Assets:
					qb.setTables("Assets");
					break;
					
				case Beacon:
					sb = new StringBuilder();
					// Each beacon row is widened with its group and its image. The LEFT joins keep
					// beacons that have no group or no image.
					sb.append("Beacons").append(" LEFT JOIN BeaconGroups on Beacons.BeaconGroupId = BeaconGroups._id");
					sb.append(" LEFT JOIN ImageAssociations on Beacons._id = ImageAssociations.parentid AND ImageAssociations.parenttype = ");
					// The ParentType comparison takes DataType's string form, so that form must
					// match the value stored in ParentType. Every other case that appends a
					// DataType directly relies on the same thing.
					sb.append(DataType.Beacon);
					sb.append(" LEFT JOIN Images on ImageAssociations.ImageId = Images._id");
					
					qb.setTables(sb.toString());
					
					sb = new StringBuilder(); // reset stringbuilder
					
					// Segment 1 is compared with Beacons.Identifier exactly as written in the URI,
					// without quotes.
					sb.append("Beacons.Identifier").append(" = ").append(uri.getPathSegments().get(1));
				
					qb.appendWhere(sb.toString());
					break;
				
				case BeaconTimes:
					sb = new StringBuilder();
					// These are inner joins, so a beacon with no time association or no time row
					// produces no rows.
					sb.append("Beacons").append(" JOIN TimeAssociations on Beacons._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(DataType.Beacon);
					sb.append(" JOIN Times on TimeAssociations.TimeID = Times._id");
					
					qb.setTables(sb.toString());
					
					sb = new StringBuilder(); // reset stringbuilder
					
					sb.append("Beacons").append(".").append("Identifier").append(" = ").append(uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
					break;
					
				case BeaconLogs:
					sb = new StringBuilder();
					// Segments 1, 3 and 5 give the beacon id, a lower CreatedAt bound and a log
					// type. For example, segments [a, 7, b, 1000, c, 2] give "BeaconId = 7 and
					// CreatedAt > 1000 and LogType = 2". The bound is strict, so a log created
					// exactly at 1000 is excluded.
					sb.append("BeaconId").append(" = ").append(uri.getPathSegments().get(1));
					sb.append(" and ").append("CreatedAt").append(" > ").append(uri.getPathSegments().get(3));
					sb.append(" and ").append("LogType").append(" = ").append(uri.getPathSegments().get(5));
					
					qb.setTables("BeaconLogs");
					qb.appendWhere(sb);
					break;
					
				case BeaconLogsGroups:
					sb = new StringBuilder();
					// Logs are first joined to their beacons in a subquery aliased lb, and the
					// result is joined to the beacon's group as g. This lets the filter below
					// select every log of one group.
					sb.append("(select * from ").append("BeaconLogs l Join ");
					sb.append("Beacons").append(" b ");
					sb.append("on l.").append("BeaconId").append("=b.").append("_id");
					sb.append(") lb Join ").append("BeaconGroups g on lb.");
					sb.append("BeaconGroupId").append(" = g.").append("_id");
			
					qb.setTables(sb.toString());
					
					sb = new StringBuilder();
					// Same segment layout as BeaconLogs, except that segment 1 is a beacon group
					// id compared with g._id.
					sb.append("g.").append("_id").append(" = ").append(uri.getPathSegments().get(1));
					sb.append(" and lb.").append("CreatedAt").append(" > ").append(uri.getPathSegments().get(3));
					sb.append(" and lb.").append("LogType").append(" = ").append(uri.getPathSegments().get(5));
					
					qb.appendWhere(sb);
					break;
					
				case CellButtonFormat:
					qb.setTables("CellButtonFormat");
					
					break;
	
				case CellLineFormat:
					qb.setTables("CellLineFormat");
					break;
					
				case DetailContentControls:
					qb.setTables("DetailContentControls");
					// Segment 1 is the data type and segment 3 is the data-type index. Both must
					// be present or getPathSegments().get throws IndexOutOfBoundsException.
					sb = new StringBuilder();
					sb.append("DataType");
					sb.append(" = ");
					sb.append(uri.getPathSegments().get(1));
					
					sb.append(" AND ");
					
					sb.append("DataTypeIndex");
					sb.append(" = ");
					sb.append(uri.getPathSegments().get(3));
					
					qb.appendWhere(sb.toString());
					break;
				
				case EventInfo:
					qb.setTables("EventInfo");
				
					// Shared rows (InstanceID 0) are kept alongside the requested instance's rows.
					sb.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=" + uri.getPathSegments().get(1) + ")" + " AND ");
					sb.append("EventInfo").append(".").append("ParentEventInfoID");
				
					String strParentID = uri.getPathSegments().get(3);
					// Segment 3 must be numeric; Integer.valueOf throws NumberFormatException
					// otherwise.
					Integer iParentID = Integer.valueOf(strParentID);
	
					// A parent id below 1 selects top-level rows with "ParentEventInfoID<1". Any
					// positive id selects that parent's children. For example, "0" gives "<1" and
					// "5" gives "=5".
					if (iParentID < 1) {
						
						sb.append("<1");
					
					} else {
					
						sb.append("=" + strParentID);
					}
				
					qb.appendWhere(sb.toString());
					break;
				
				case Locations:
                    // The inner join drops locations whose instance row is missing, and the filter
                    // keeps only active instances whose id is 0 or segment 1.
                    qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");
                    sb.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = " + uri.getPathSegments().get(1) + ")");


					qb.appendWhere(sb.toString());
					break;
				
				case ScavengerList:
					sb = new StringBuilder();
					String scavengerItemTable = "ScavengerItems";
					// Only the default image is joined, so each item yields at most one image row,
					// as long as a single default image exists per item. The image type used is
					// ScavengerHunt, not a per-item type.
					sb.append(scavengerItemTable + " LEFT JOIN ImageAssociations ON " + scavengerItemTable + "._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(DataType.ScavengerHunt);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					
				
					qb.setTables(sb.toString());
	
					sb = new StringBuilder(); // reset stringbuilder
	
					sb.append(scavengerItemTable + ".GameID");
	
					// Segment 1 is the game id, so this returns every item of one hunt.
					sb.append(" = " + uri.getPathSegments().get(1));
				
					qb.appendWhere(sb.toString());
					break;
	
				case ScavengerItem:
					sb = new StringBuilder();
					// The variable was declared in the ScavengerList case. Cases in a switch share
					// one scope, so this case must assign it before using it.
					scavengerItemTable = "ScavengerItems";
					sb.append(scavengerItemTable + " LEFT JOIN ImageAssociations ON " + scavengerItemTable + "._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(DataType.ScavengerHunt);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					
					qb.setTables(sb.toString());
	
					sb = new StringBuilder(); // reset stringbuilder
	
					sb.append(scavengerItemTable + "._id");
	
					// Segment 1 is the single item's _id, not a game id.
					sb.append(" = " + uri.getPathSegments().get(1));
				
					qb.appendWhere(sb.toString());
					break;
					
				//Filtered by instance id, and with child sql statement
				case DataTypeList:
				case DataTypeListForParent:
				case DataTypeListEmbedded:
					// Segments 1, 3 and 5 hold the instance id, the numeric data type and the
					// data-type index. The table name comes from the data type, so every join
					// below is keyed on that table's _id.
					instanceId = Integer.valueOf(uri.getPathSegments().get(1));
					dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
					dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(5));
					table = SeedUtils.getTableNameForDataType(dataType);
					sb = new StringBuilder(table);
	
					infoDataType = dataType;
					String infoTableName = table;
					
					//check for declared parent data type values
					if (uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded) {
						// Only the parent-aware codes read segments 7 and 9 (parent type and
						// parent id); a plain DataTypeList URI need not have them.
						parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
						parentDataTypeId = Integer.valueOf(uri.getPathSegments().get(9));
					}
					
					//image associations
					sb.append(" LEFT JOIN ImageAssociations ON ");
					// Only the default image is joined, giving each row its main image columns.
					sb.append(infoTableName + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// Events use an inner join to TimeAssociations, so an event without a time is
					// left out of event lists. Every other type uses a LEFT join and keeps rows
					// that have no time.
					if (dataType != DataType.Event) {
						sb.append(" LEFT ");
					}
	
					//time associations
					sb.append(" JOIN TimeAssociations on ");
					sb.append(table + "." + "_id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(dataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
	
					//plain lists and event lists are joined with the instance table
					if (uriCode == UriCode.DataTypeList || dataType == DataType.Event) {
						
						// Plain lists, and any list of events, get the instance join that the
						// default where clause below filters on.
						sb.append(SeedUtils.getJoinStringForInstanceTable(dataType));
						
					}
					
					//userdata
					Boolean favoritesEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
					// Each flag is looked up per data type and index, so two lists of the same
					// type can enable user data independently.
					Boolean ratingsEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
					Boolean votesEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.VotesEnabled);
					
					// The UserData join is added only if at least one of favorites, ratings or
					// votes is on. The totals join below sits inside this block, so totals are
					// never joined when all three are off.
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON ");
						//events attach userdata through their time associations
						if (dataType.equals(DataType.Event)) {
							// Events attach user data to the time association rather than the
							// event row, so each occurrence of an event has its own favorite or
							// rating.
							sb.append("TimeAssociations");
						} else {
							sb.append(table);
						}
						sb.append("._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(dataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(dataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
	
						// UserDataTotals uses the same parent key as UserData above (the time
						// association for events, the row itself otherwise).
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON ");
							//events attach userdata totals through their time associations
							
							if (dataType.equals(DataType.Event)) {
								sb.append("TimeAssociations");
							} else {
								sb.append(table);
							}
							sb.append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ");
							sb.append(dataType);
	
						}
	
					}
					
	
					// Embedded lists skip the header join. The header type comes from the skin
					// settings for this data type and index, and SeedUtils turns it into the join
					// text.
					if (uriCode != UriCode.DataTypeListEmbedded) { // embedded
															// lists don't need
															// header data
						ListHeaderType headerDataType = ListHeaderType.getHeaderTypeFromSettings(settings, dataType, dataTypeIndex);
						
						sb.append(SeedUtils.getJoinStringForHeaderData(headerDataType, dataType, table, instanceId));
	
					}
					
	
					// Parent-aware lists add the join that SeedUtils builds for this data type and
					// parent type, and the matching where clause is added below.
					if ((uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded)) {
						// app-agnostic cases, like parent-specific datatypes
						
						sb.append(SeedUtils.getJoinStringForListQueriesWithParent(dataType, parentDataType));
						
					}
	
					qb.setTables(sb.toString());
				
					sb = new StringBuilder(); // reset stringbuilder
					
					//Add where clause. This is done so that only events within valid instances are returned on "normal" list controls
					//Different where clause filtering is necessary if it's a list with a parent type requested
					if ((uriCode == UriCode.DataTypeListForParent || uriCode == UriCode.DataTypeListEmbedded)) {
						
						// With a declared parent, SeedUtils supplies the whole base filter. The
						// instance filter used for plain lists is not added in this case.
						sb.append(SeedUtils.getWhereClauseForListQueriesWithParent(dataType, parentDataType, parentDataTypeId));
						
					} else {
						
						// IS NULL keeps rows that have no joined instance row. Otherwise the
						// instance must be active and match segment 1.
						sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = " + instanceId + "))");
			
					}
						
					if (dataTypeIndex > 0) {
					
						// The parent clause may come back empty, so AND is added only after
						// existing text.
						if (sb.length() != 0) {
							sb.append(" AND ");
						}
							
						// Generic lists store their index in ListNumber and other types in
						// DataTypeIndex. For example, a List with index 3 adds
						// "(<table>.ListNumber = 3)".
						sb.append(String.format("(%1$s.%2$s = ", table, dataType == DataType.List ? "ListNumber" : "DataTypeIndex"));
						sb.append(dataTypeIndex).append(")");
					}
					
					// The setting is read with a default of -1, so a skin without HidePastEvents
					// never filters. Only the value 1 turns the filter on.
					if(dataType == DataType.Event && settings.getInt("HidePastEvents", -1) == 1){
						Date nowDate = new Date();
						if(sb.length() > 0){ 
							sb.append(" AND ");
						}
						sb.append("Times.").append("StartDate").append(" > ");
						// The cutoff is the current epoch seconds minus the interval, which
						// defaults to 86400 seconds (one day). For example, at 1,000,000 seconds
						// the default gives "Times.StartDate > 913600", so events that started in
						// the last day still show.
						sb.append(Integer.toString((int)(nowDate.getTime()/1000 - settings.getInt("HidePastEventsInterval", 86400))));
					}
					
					qb.appendWhere(sb.toString());
					
					break;
					
				case Event:
				case EventWithItemInfo:
					
					// Details for one event. The user-data and notes flags are looked up at index
					// 0, so they do not depend on which list the event was opened from.
					dataType = DataType.Event;
					infoDataType = dataType;
					String eventOrItemsTable = null;
					
					// EventWithItemInfo reaches items through Participants. It uses Items for the
					// image join and the time join, while the time association's ParentType stays
					// Event.
					if (uriCode == UriCode.EventWithItemInfo) {//distinguish a query on events directly from one that's part of linked items pair
						
						eventOrItemsTable = "Items";
						infoDataType = DataType.Item;
						sb.append("Events JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
					} else {
					
						eventOrItemsTable = "Events";
						
						sb.append(eventOrItemsTable);
					}
				
					sb.append(" LEFT JOIN ImageAssociations ON ");
					sb.append(eventOrItemsTable + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
					
					// These inner joins mean an event without a location, an instance or a time
					// returns no rows. The two-space separators are harmless in SQL.
					sb.append(" JOIN Locations ON Events.LocationID = Locations._id JOIN Instances on Locations.InstanceID = Instances._id");
					sb.append("  JOIN TimeAssociations on ");
					sb.append(eventOrItemsTable + "." + "_id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(dataType);
					sb.append("  JOIN Times on TimeAssociations.TimeID = Times._id");
	
					// put join for user data in event query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.VotesEnabled);
	
	
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						// As in lists, event user data is keyed on the time association, so each
						// occurrence is rated or favorited separately.
						sb.append(" LEFT JOIN UserData ON TimeAssociations._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(dataType);
						
						totalFavoritesEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(dataType, 0, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON TimeAssociations._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(dataType);
						}
	
					}
	
					// put join for notes in event query, if needed
					hasData = SeedPreferences.hasFlag(dataType, 0, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						// Notes attach to the event row itself, not to the time association, so
						// all occurrences share one note.
						sb.append(" LEFT JOIN Notes ON Events._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(dataType);
					}
	
					// add join for map
				
					sb.append(" LEFT JOIN MapAnnotations ON Locations._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					// Map data for an event comes from its location's annotation, hence the
					// Location parent type rather than Event.
					sb.append(DataType.Location.toInt());
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

					qb.setTables(sb.toString());
				
					sb = new StringBuilder(); // reset stringbuilder
				
					// Segment 1 is the event id and segment 3 the time association id, so one
					// event occurrence is selected. TimeAssociationID is unqualified, so it must
					// name exactly one column among the joined tables.
					sb.append("Events._id=" + uri.getPathSegments().get(1));
					sb.append(" AND TimeAssociationID=").append(uri.getPathSegments().get(3));
					
					qb.appendWhere(sb.toString());
					
					break;
					
				case Feedinator:
					qb.setTables("FeedinatorFeeds");
					
					qb.appendWhere(sb.toString());
					
					break;
					
				case Featured:
	
					// Only the default image is joined, and the type is compared through toInt().
					sb.append("Featured LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(DataType.FeaturedContent.toInt());
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
				
					qb.setTables(sb.toString());
				
					sb = new StringBuilder(); // reset stringbuilder
				
					// Shared featured rows (InstanceID 0) appear for every instance.
					sb.append("(Featured.InstanceID = " + uri.getPathSegments().get(1) + " OR Featured.InstanceID = 0)");
	
					qb.appendWhere(sb.toString());
					
					break;
	
				case Feeds:
				
					// Segment 3 holds the feed type; segment 1 is not read in this case.
					qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
	
					sb.append("FeedTypes.Type = ");
					sb.append(uri.getPathSegments().get(3));
				
					qb.appendWhere(sb.toString());
	
					break;
	
				case FeedType:
				
					qb.setTables("FeedTypes");
	
					sb.append("Type = ");
					// Segment 1 holds the feed type value matched against FeedTypes.Type.
					sb.append(uri.getPathSegments().get(1));
	
					qb.appendWhere(sb.toString());
				
					break;
	
				case GameTypes:
					// Distinct selection grouped by GameType returns one row per game type
					// available to the instance in segment 1 or to all instances.
					groupBy = "GameType";
					qb.setDistinct(true);
					qb.setTables("Games");
	
					// appendWhere puts this OR in parentheses, so a caller's selection is ANDed
					// with the whole pair.
					qb.appendWhere("Games.InstanceID = 0 OR Games.InstanceID = " + uri.getPathSegments().get(1));
					break;
					
				case GenericListItem:
					// Segment 1 is the list index, used only to look up flags; segment 3 is the
					// list row's _id.
					infoDataType = DataType.List;
					dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(1));
					
					// Every join in this case is LEFT, so the list row is returned even when it
					// has no image, user data, notes, map annotation or time.
					sb.append("Lists LEFT JOIN ImageAssociations ON Lists._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// put join for user data in details query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, UserDataFlags.VotesEnabled);
	
					// Same flag rule as the list branch, here keyed on the List type and the index
					// from segment 1.
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON Lists._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(infoDataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON Lists._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(infoDataType);
						}
	
					}
	
					// put join for notes in details query, if needed
					hasData = SeedPreferences.hasFlag(infoDataType, dataTypeIndex, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						sb.append(" LEFT JOIN Notes ON Lists._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(infoDataType);
					}
					// add join for map
					
					
					sb.append(" LEFT JOIN MapAnnotations ON Lists._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					// Unlike events, list rows carry their own map annotation, keyed on the list
					// row's _id.
					sb.append(infoDataType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
					
					//add join for times
					
					sb.append(" LEFT JOIN TimeAssociations on Lists._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
					
					qb.setTables(sb.toString());
	
					sb = new StringBuilder(); // reset stringbuilder
				
					sb.append("Lists._id");
					sb.append(" = " + uri.getPathSegments().get(3));
				
					qb.appendWhere(sb.toString());
	
					break;
					
				// Only active instances; the caller's selection narrows further.
				case Instances:
					qb.setTables("Instances");
	
					qb.appendWhere("Active=1");
					break;
					
				case Instance:
					qb.setTables("Instances");
	
					// A single instance is returned only while it is active, so an inactive id
					// gives an empty cursor.
					sb.append("Active=1 AND _id=");
					sb.append(uri.getPathSegments().get(1));
	
					qb.appendWhere(sb.toString());
					break;
					
				case Item:
					// Item details follow the same join pattern as list items. Flags come from
					// index 0 of the Item type, not from any particular list.
					infoDataType = DataType.Item;
					String detailsTable = "Items";
	
					sb.append(detailsTable + " LEFT JOIN ImageAssociations ON " + detailsTable + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// put join for user data in details query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.VotesEnabled);
	
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON " + detailsTable + "._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(infoDataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON " + detailsTable + "._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(infoDataType);
						}
	
					}
	
					// put join for notes in details query, if needed
					hasData = SeedPreferences.hasFlag(infoDataType, 0, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						sb.append(" LEFT JOIN Notes ON " + detailsTable + "._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(infoDataType);
					}
	
					// add join for map
					
					sb.append(" LEFT JOIN MapAnnotations ON " + detailsTable + "._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
					
					//add join for times
					
					sb.append(" LEFT JOIN TimeAssociations on " + detailsTable + "._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
	
					qb.setTables(sb.toString());
				
					sb = new StringBuilder(); // reset stringbuilder
				
					sb.append("Items._id");
					sb.append(" = " + uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
	
					break;
					
				case Links:
					
					
					// Segment 1 is the parent id and segment 3 the parent data type. Non-numeric
					// values throw NumberFormatException.
					parentDataTypeId = Integer.valueOf(uri.getPathSegments().get(1));
					parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
	
					if (parentDataType == DataType.Event) {
	
					}
	
					sb.append("Links");
	
					qb.setTables(sb.toString());
				
					sb = new StringBuilder(); // reset stringbuilder
					
					// Links are not joined to anything; they are filtered by parent id and by the
					// parent type's string form.
					sb.append("ParentID = " + parentDataTypeId + " AND ParentType = " + parentDataType);
	
					qb.appendWhere(sb.toString());
					break;
					
				case MenuItems:
				case MenuItemsSubMenu:
				case MenuItemsSliding:
					qb.setTables("MenuItems");
					// Every menu variant keeps only active items for the instance in segment 1 or
					// the shared instance 0.
					sb.append("Active = 1 AND (InstanceID = 0 OR InstanceID = " + uri.getPathSegments().get(1) + ")");
	
					if(uriCode == UriCode.MenuItemsSubMenu){
						// Segment 3 is the parent menu item, so only its children are returned.
						sb.append(" AND ParentMenuItemID = " + uri.getPathSegments().get(3));
	
					} else if(uriCode == UriCode.MenuItems || uriCode == UriCode.MenuItemsSliding){
						// Top-level items store their parent as either 0 or an empty string, so
						// both are matched.
						sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
					} else if(uriCode == UriCode.MenuItemsSliding){
						sb.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
					}
					
					qb.appendWhere(sb.toString());
					break;
	
				case Note:
				
					qb.setTables("Notes");
	
					// Segment 1 is parsed as an int and so must be numeric. Segment 3 is appended
					// as written.
					sb.append("ParentType = " + Integer.parseInt(uri.getPathSegments().get(1)) + " AND ParentID = " + uri.getPathSegments().get(3));
	
				
					qb.appendWhere(sb.toString());
				
					break;
				
				case PushMessageTopics:
				
					qb.setTables("PushMessageTopics");
					break;
				
				case ScavengerHunt:
				
					// One row per scavenger item, or a single row with null item columns for a
					// game that has none. The map columns come from the game's MapId.
					qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id LEFT JOIN Maps ON Games.MapId = Maps._id");
					
					sb.append("Games._id");
	
					sb.append(" = " + uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
		
					break;
				
				case ScavengerHunts:
					// Grouping by game id collapses the per-item rows from the LEFT join, so each
					// hunt appears once.
					groupBy = "Games._id";
					qb.setTables("Games LEFT JOIN ScavengerItems ON ScavengerItems.GameID = Games._id");
					
					sb.append("Games.GameType");
	
					// Games of this type are stored with GameType equal to
					// DataType.ScavengerHunt's numeric value.
					sb.append(" = " + DataType.ScavengerHunt.toInt());
					
					sb.append(" AND (Games.InstanceID = 0 OR Games.InstanceID = ");
	
					sb.append(uri.getPathSegments().get(1) + ")");
					
					qb.appendWhere(sb.toString());
				
					break;
					
				case Settings:
				
					qb.setTables("Settings");
				
	
					break;
				
				case Sponsor:
				
					// Same detail pattern as Item, keyed on Sponsors._id, with flags at index 0.
					infoDataType = DataType.Sponsor;
					String sponsorsTable = "Sponsors";
					
					sb.append(sponsorsTable + " LEFT JOIN ImageAssociations ON " + sponsorsTable + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// put join for user data in details query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.VotesEnabled);
	
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON " + sponsorsTable + "._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(infoDataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON " + sponsorsTable + "._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(infoDataType);
						}
	
					}
	
					// put join for notes in details query, if needed
					hasData = SeedPreferences.hasFlag(infoDataType, 0, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						sb.append(" LEFT JOIN Notes ON " + sponsorsTable + "._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(infoDataType);
					}
	
					// add join for map
					
					sb.append(" LEFT JOIN MapAnnotations ON " + sponsorsTable + "._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
					
					//add join for times
					
					sb.append(" LEFT JOIN TimeAssociations on " + sponsorsTable + "._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
					
					qb.setTables(sb.toString());
	
					sb = new StringBuilder(); // reset stringbuilder
				
					sb.append("Sponsors._id");
					sb.append(" = " + uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
					break;
					
				case Stories:
					// No base filter is added, so the caller's selection is the only restriction.
					// Each story row carries its feed and feed type columns.
					qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
	
					break;
				
				case Story:
				
					qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
	
				
					// Segment 1 is the story's _id in StoryCache.
					sb.append("StoryCache._id=" + uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
				
					break;
				
				case SubItem:
				
					// Same detail pattern as Item, keyed on SubItems._id, with flags at index 0.
					infoDataType = DataType.SubItem;
					String subItemsTable = "SubItems";
	
					sb.append(subItemsTable + " LEFT JOIN ImageAssociations ON " + subItemsTable + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// put join for user data in details query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.VotesEnabled);
	
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON " + subItemsTable + "._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(infoDataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON " + subItemsTable + "._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(infoDataType);
						}
	
					}
	
					// put join for notes in details query, if needed
					hasData = SeedPreferences.hasFlag(infoDataType, 0, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						sb.append(" LEFT JOIN Notes ON " + subItemsTable + "._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(infoDataType);
					}
	
					// add join for map
					sb.append(" LEFT JOIN MapAnnotations ON " + subItemsTable + "._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
					
					//add join for times
					
					sb.append(" LEFT JOIN TimeAssociations on SubItems._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
					
					qb.setTables(sb.toString());
				
					sb = new StringBuilder(); // reset stringbuilder
				
					sb.append("SubItems._id");
					sb.append(" = " + uri.getPathSegments().get(1));
				
					qb.appendWhere(sb.toString());
				
					break;
					
				case Ticker:
				
					qb.setTables("StoryCache");
				
					sb.append("StoryCache.FeedID = ");
						
					// The ticker reads one fixed feed id, written into the code, rather than a URI
					// segment.
					sb.append(25261);
						
					qb.appendWhere(sb.toString());
					break;
				
				case TiledMap:
					qb.setTables("Maps");
	
					sb.append("FileName = ");
					// sqlEscapeString quotes the file name and doubles any single quote; for
					// example, a'b becomes 'a''b'.
					sb.append(DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
					
					qb.appendWhere(sb.toString());
	
					break;
				
				case TiledMapAnnotations:
				
					qb.setTables("MapAnnotations");
				
					// Segment 1 is the layer id; every annotation on that layer is returned.
					sb.append("LayerID = ");
					sb.append(uri.getPathSegments().get(1));
	
				
					qb.appendWhere(sb.toString());
				
					break;
					
				case TiledMapFlags:
				
					qb.setTables("MapPins");
				
					// Pins and layers below are both selected by the map id in segment 1.
					sb.append("MapID = ");
					sb.append(uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
				
					break;
					
				case TiledMapLayers:
				
					qb.setTables("MapLayers");
				
					sb.append("MapID = ");
					sb.append(uri.getPathSegments().get(1));
	
				
					qb.appendWhere(sb.toString());
				
					break;
					
				case TiledMapSearch:
				
					sb.append("MapAnnotations");
				
					// The inner joins keep only annotations whose layer and map both exist.
					sb.append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
					sb.append(" JOIN Maps ON MapLayers.MapID = Maps._id");
					
					qb.setTables(sb.toString());
					// For example, segment 3 " cafe's " is trimmed to cafe's, escaped to
					// 'cafe''s', and stripped to cafe''s. The clause then becomes LIKE
					// '%cafe''s%'. Only quotes are escaped, so % or _ typed in the search still
					// act as LIKE wildcards.
					String escaped = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(3).trim());
					// drop the surrounding quotes so the escaped text fits inside the LIKE pattern
					escaped = escaped.substring(1, escaped.length()-1);
					
					sb = new StringBuilder(); // reset stringbuilder
					
					// Segment 1 is the map id. SQLite's LIKE ignores case for ASCII letters, so
					// the name match does too.
					sb.append("Maps._id");
					sb.append(" = ").append(uri.getPathSegments().get(1));
					sb.append(" AND MapAnnotations.Name");
					sb.append(" LIKE '%").append(escaped).append("%'");
					
				
					qb.appendWhere(sb.toString());
				
					break;
					
				case TimeIntervals:
				
					qb.setTables("TimeIntervals");
					
					sb.append("TimeIntervals.InstanceId = ").append(uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
					
					break;
					
				case Times:
	
					sb = new StringBuilder();
	
					sb.append("Times T ");
	
					sb.append(" JOIN TimesAssociations TA ON T._id = TA.TimeId");
	
					qb.setTables(sb.toString());
	
					sb = new StringBuilder();
	
					sb.append("WHERE TA.ParentId = ");
					sb.append(uri.getPathSegments().get(3) + " AND TA.ParentType = ");
					sb.append(uri.getPathSegments().get(5));
				
					qb.appendWhere(sb.toString());
					
					break;
					
				case TimespanForParent:
				case Timespan:
	
					// Segments 1, 4 and 6 give the instance id, the event data-type index and the
					// time interval id. Segments 7 and 9 are read only for TimespanForParent.
					String instanceID = uri.getPathSegments().get(1);
					int dataTypeIdx = Integer.valueOf(uri.getPathSegments().get(4));
					String timeIntervalID = uri.getPathSegments().get(6);

					if (uriCode == UriCode.TimespanForParent) {//filtering on a time that is enabled for a specific parent
						parentDataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(7)));
						parentDataTypeId = Integer.valueOf(uri.getPathSegments().get(9));
					}
					
					sb.append("TimeIntervals TI");
					// A time falls in an interval when it starts at or after the interval's start
					// and before its end. For example, for an interval from 100 to 200, a time at
					// 100 is included and one at 200 is not.
					sb.append(" LEFT JOIN Times T ON T.StartDate >= TI.StartDate AND T.StartDate < TI.EndDate ");
					sb.append("LEFT JOIN TimeAssociations TA ON TA.TimeID = T._id ");
					sb.append("LEFT JOIN Events ON TA.ParentType = ");
					sb.append(DataType.Event + " AND TA.ParentID = Events._id ");
					// This join is inner, so rows whose event has no location are dropped. That
					// includes interval rows with no matching time or event.
					sb.append("JOIN Locations ON Locations._id = Events.LocationID ");
					sb.append("LEFT JOIN Instances ON Locations.InstanceId = Instances._id ");
					
					//add join for userdata table
					sb.append(" LEFT JOIN UserData ON TA._id = UserData.ParentId AND UserData.ParentType = ");
					sb.append(DataType.Event.toInt());
					
					//back to normal queries
					if ((uriCode == UriCode.TimespanForParent)) {//declared parent stuff
						
						sb.append(SeedUtils.getJoinStringForListQueriesWithParent(DataType.Event, parentDataType));
						
					}
					
					qb.setTables(sb.toString());

					sb = new StringBuilder(); 
					// Only events in active instances (or with no instance joined) count. The
					// index filter is added only for an index above 0, as in the list branch.
					sb.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = " + instanceID + "))");
					if(dataTypeIdx > 0){
						sb.append(" AND Events.DataTypeIndex" + " = "+dataTypeIdx);
					}
					sb.append(" AND TI._id = "+timeIntervalID);

					if ((uriCode == UriCode.TimespanForParent)) {//declared parent stuff
						
						// With a declared parent, the parent filter from SeedUtils is ANDed on top
						// of the instance and interval filters.
						sb.append(" AND ").append(SeedUtils.getWhereClauseForListQueriesWithParent(DataType.Event, parentDataType, parentDataTypeId));
						
					}
					
					qb.appendWhere(sb.toString());
					
					break;
					
				case UserData:
					qb.setTables("UserData");
	
					// UserData reads segments 2 and 4 (parent id and parent type). delete and
					// update read the same positions, so all three must keep the same path layout.
					sb.append("ParentID = " + uri.getPathSegments().get(2)).append(" AND ParentType = " + uri.getPathSegments().get(4));
				
					qb.appendWhere(sb.toString());
					
					break;
					
				case Vendor:
	
					// Same detail pattern as Item, keyed on Vendors._id, with flags at index 0.
					infoDataType = DataType.Vendor;
					String vendorTable = "Vendors";
					
					sb.append(vendorTable + " LEFT JOIN ImageAssociations ON " + vendorTable + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// put join for user data in details query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.VotesEnabled);
	
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON " + vendorTable + "._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(infoDataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON " + vendorTable + "._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(infoDataType);
						}
	
					}
	
					// put join for notes in details query, if needed
					hasData = SeedPreferences.hasFlag(infoDataType, 0, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						sb.append(" LEFT JOIN Notes ON " + vendorTable + "._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(infoDataType);
					}
	
					// add join for map
					sb.append(" LEFT JOIN MapAnnotations ON " + vendorTable + "._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
					
					//add join for times
					
					sb.append(" LEFT JOIN TimeAssociations on " + vendorTable + "._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
					
					qb.setTables(sb.toString());
					
					sb = new StringBuilder(); // reset stringbuilder
					
					sb.append("Vendors._id");
					sb.append(" = " + uri.getPathSegments().get(1));
			
					qb.appendWhere(sb.toString());
					break;
				
				case VendorItem:
	
					// Same detail pattern as Item, keyed on VendorItems._id, with flags at index
					// 0.
					infoDataType = DataType.VendorItem;
					String vendorItemTable = "VendorItems";
					
					sb.append(vendorItemTable + " LEFT JOIN ImageAssociations ON " + vendorItemTable + "." + "_id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");
	
					// put join for user data in details query, if needed
					favoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.FavoritesEnabled);
					ratingsEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.RatingsEnabled);
					votesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.VotesEnabled);
	
					if (favoritesEnabled || ratingsEnabled || votesEnabled) {
	
						sb.append(" LEFT JOIN UserData ON " + vendorItemTable + "._id = UserData.ParentId AND UserData.ParentType = ");
						sb.append(infoDataType);
	
						totalFavoritesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalFavoritesEnabled);
						avgRatingEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.AvgRatingEnabled);
						totalVotesEnabled = SeedPreferences.hasFlag(infoDataType, 0, UserDataFlags.TotalVotesEnabled);
	
						if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
							
							sb.append(" LEFT JOIN UserDataTotals ON " + vendorItemTable + "._id = UserDataTotals.ParentId AND UserDataTotals.ParentType = ");
							sb.append(infoDataType);
						}
	
					}
	
					// put join for notes in details query, if needed
					hasData = SeedPreferences.hasFlag(infoDataType, 0, DetailSettingsFlags.UseNotes);
	
					if (hasData) {
						sb.append(" LEFT JOIN Notes ON " + vendorItemTable + "._id = Notes.ParentID AND Notes.ParentType = ");
						sb.append(infoDataType);
					}
	
					// add join for map
					sb.append(" LEFT JOIN MapAnnotations ON " + vendorItemTable + "._id = MapAnnotations.ParentId AND MapAnnotations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id LEFT JOIN Maps ON MapLayers.MapID = Maps._id");
					
					//add join for times
					
					sb.append(" LEFT JOIN TimeAssociations on " + vendorItemTable + "._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ");
					sb.append(infoDataType);
					sb.append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");
					
					qb.setTables(sb.toString());
					
					sb = new StringBuilder(); // reset stringbuilder
					
					sb.append("VendorItems._id");
					sb.append(" = " + uri.getPathSegments().get(1));
				
					qb.appendWhere(sb.toString());
					
					break;
					
				case Weather:
					
					qb.setTables("WeatherItems");
	
					sb.append("WeatherItems.InstanceID");
					// Segment 1 is the instance id. Shared rows are not added here, unlike Ads or
					// Featured.
					sb.append(" = ").append(uri.getPathSegments().get(1));
					
					qb.appendWhere(sb.toString());
					
					break;
					
				default:
					// Codes with no case above, including unmatched URIs, end here and throw.
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
	
			// query the database
			c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
	
		}
		
		// c can be null only after a failed Sql statement; every other path either returns a
		// cursor or throws.
		if (c != null) {
			// Tell the cursor what URI to watch, so it knows when its source data changes
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes return a "dir" MIME type and single-record codes an "item" type. Codes
		// not listed, including DataTypeListEmbedded and unmatched URIs, throw
		// IllegalArgumentException.
		UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		DataType dataType = null;
		
		switch (uriCode) {
			case Ads:
				return "vnd.android.cursor.dir/vnd.seedlabs.ad";
			case CellButtonFormat:
				return "vnd.android.cursor.dir/vnd.seedlabs.cellbuttonformat";
			case CellLineFormat:
				return "vnd.android.cursor.dir/vnd.seedlabs.celllineformat";
			case DataTypeList:
			case DataTypeListForParent:
				// The list's MIME type depends on the data type in segment 3, which must be
				// numeric.
				dataType = DataType.fromInt(Integer.valueOf(uri.getPathSegments().get(3)));
				
				switch (dataType) {
					case Event:
						return "vnd.android.cursor.dir/vnd.seedlabs.event";
					case Item:
						return "vnd.android.cursor.dir/vnd.seedlabs.item";
					case List:
						return "vnd.android.cursor.dir/vnd.seedlabs.list";
					case Sponsor:
						return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
					case SubItem:
						return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
					case Vendor:
						return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
					case VendorItem:
						return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
					default:
						// Data types without their own list type fall back to the ads list type.
						return "vnd.android.cursor.dir/vnd.seedlabs.ad";
				}
			case Event:
				return "vnd.android.cursor.item/vnd.seedlabs.event";
			case Feeds:
				return "vnd.android.cursor.dir/vnd.seedlabs.feed";
			case Instances:
				return "vnd.android.cursor.dir/vnd.seedlabs.instance";
			case Item:
				return "vnd.android.cursor.item/vnd.seedlabs.item";
			case Locations:
				return "vnd.android.cursor.dir/vnd.seedlabs.location";
			case MenuItems:
			case MenuItemsSubMenu:
			case MenuItemsSliding:
				return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";
			case PushMessageTopics:
				return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
			case ScavengerList:
				return "vnd.android.cursor.item/vnd.seedlabs.scavenger";
			case Sponsor:
				return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
			case Stories:
				return "vnd.android.cursor.dir/vnd.seedlabs.story";
			case Story:
				return "vnd.android.cursor.item/vnd.seedlabs.story";
			case SubItem:
				return "vnd.android.cursor.item/vnd.seedlabs.subitem";
			case Vendor:
				return "vnd.android.cursor.item/vnd.seedlabs.vendor";
			case VendorItem:
				return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	synchronized public Uri insert(Uri uri, ContentValues values) {
		// Chooses a table by code, inserts values, and returns the new row's URI after notifying
		// observers. values must not be null, since it is logged with toString.
		LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

		final UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		long rowId = 0;
		final String selectedSkin = SeedPreferences.getSelectedSkin(getContext());
		Uri rowUri = null;

		String databaseName;

		boolean useChildSkin = !selectedSkin.equals(EventApplication.getClientEventID());

		// Same database-name rule and helper swap as in query, but the helper then opens a
		// writable database.
		if (useChildSkin || EventApplication.getDatabaseVersion(getContext()) == -100) {
            databaseName = String.format("%1$s.sqlite", selectedSkin);
        } else {
            databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin, EventApplication.getDatabaseVersion(getContext()));
		}
		if(!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)){
			mOpenHelper.close();
			if (useChildSkin) {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin);
	        } else {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin, EventApplication.getDatabaseVersion(getContext()));
	        }
			
		}
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (uriCode) {
		
			case Ads:
				
				rowId = db.insert("Ads", null, values);
	
				break;
	
			case BeaconLogs:
				rowId = db.insert("BeaconLogs", null, values);
				
				break;
				
			case Note:
				rowId = db.insert("Notes", null, values);

				break;
			case ScavengerList:
				// ScavengerList and Story both insert into StoryCache, and ScavengerItem inserts
				// into ScavCompletes rather than ScavengerItems.
				rowId = db.insert("StoryCache", null, values);
				break;
			case ScavengerItem:
				rowId = db.insert("ScavCompletes", null, values);
				break;
			case Story:
				rowId = db.insert("StoryCache", null, values);
				
				break;
			
			case TiledMapFlags:
				rowId = db.insert("MapPins", null, values);
				
				break;
			
			case UserData:
				rowId = db.insert("UserData", null, values);
				
				break;
				
			case Vendor:
				rowId = db.insert("Vendors", null, values);
				break;
				
			case Weather:
				rowId = db.insert("WeatherItems", null, values);
				break;
				
			case CTMapDropPin:
				rowId = db.insert("CTMapDropPins", null, values);
				break;
				
			case UserDataTotals:
				rowId = db.insert("UserDataTotals", null, values);
				break;
				
			default:
				// Any code without its own case, including unmatched URIs, inserts into Ads.
				rowId = db.insert("Ads", null, values);
				
				break;
		}
	
		// SQLiteDatabase.insert returns -1 when the row can't be written, which becomes an
		// SQLException here.
		if (rowId < 0) {
			
			throw new SQLException("Failed to insert row into " + uri);
		}
	
		// For example, a URI ending in /notes with rowId 42 yields the same URI ending in
		// /notes/42.
		rowUri = ContentUris.withAppendedId(uri, rowId);
	
		// Only the row URI is notified. Observers of the parent collection URI see the change only
		// if they registered for descendants.
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	synchronized public int delete(Uri uri, String selection, String[] selectionArgs) {

		// Deletes from the table chosen by code and notifies observers of the request URI. Codes
		// with no case throw.
		LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
		// Every case that is taken overwrites this value, and the default throws, so -1 is never
		// returned.
		int retVal = -1;
	
		final UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		final String selectedSkin = SeedPreferences.getSelectedSkin(getContext());
	
		String databaseName;
	
		boolean useChildSkin = !selectedSkin.equals(EventApplication.getClientEventID());
	
		// Same database-name rule and helper swap as in query.
		if (useChildSkin || EventApplication.getDatabaseVersion(getContext()) == -100) {
            databaseName = String.format("%1$s.sqlite", selectedSkin);
        } else {
            databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin, EventApplication.getDatabaseVersion(getContext()));
		}
		if(!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)){
			mOpenHelper.close();
			if (useChildSkin) {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin);
	        } else {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin, EventApplication.getDatabaseVersion(getContext()));
	        }
			
		}
	
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	
		switch (uriCode) {
			case Note:
				// The caller's selection goes straight to SQLiteDatabase.delete, where a null
				// selection removes every row of the table.
				retVal = db.delete("Notes", selection, selectionArgs);
				break;
	
		
			case ScavengerList:
				// ScavengerList and Story both delete from StoryCache.
				retVal = db.delete("StoryCache", selection, selectionArgs);
				
				break;
				
			case Story:
				retVal = db.delete("StoryCache", selection, selectionArgs);
				
				break;
				
			case TiledMapFlags:
				retVal = db.delete("MapPins", selection, selectionArgs);
				
				break;
				
			case UserData:
				StringBuilder where = new StringBuilder();
				// The caller's selection is wrapped in parentheses before the parent filter is
				// ANDed on, so an OR inside it can't widen the delete. For example, selection
				// "Rating > 0" with segments 2 = 15 and 4 = 3 gives "(Rating > 0) AND (ParentID =
				// 15 AND ParentType = 3)".
				if (!TextUtils.isEmpty(selection)) {
					where.append("(");
					where.append(selection);
					where.append(") AND ");
				}
				where.append("(");
				where.append("ParentID = " + uri.getPathSegments().get(2)).append(" AND ParentType = " + uri.getPathSegments().get(4));
				where.append(")");
				
				retVal = db.delete("UserData", where.toString(), selectionArgs);
				break;
				
			case Weather:
				retVal = db.delete("WeatherItems", selection, selectionArgs);
				break;
				
			case CTMapDropPin:
				retVal = db.delete("CTMapDropPins", selection, selectionArgs);
				break;
				
			case UserDataTotals:
				retVal = db.delete("UserDataTotals", selection, selectionArgs);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return retVal;
	}

	@Override
	synchronized public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates rows in the table chosen by code. Asset, TiledMapLayers and CTMapDropPin are
		// scoped to the id in segment 1. The Sql code runs a raw statement and skips notification.
		LogUtils.LOGV(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
		
		int retVal = 0;
	
		final UriCode uriCode = UriCode.fromInt(mURIMatcher.match(uri));
		// Only the Sql case clears this, so every other successful update notifies observers of
		// the request URI.
		boolean notify = true;
		final String selectedSkin = SeedPreferences.getSelectedSkin(getContext());
		
		String databaseName;
		
		boolean useChildSkin = !selectedSkin.equals(EventApplication.getClientEventID());
		
		// Same database-name rule and helper swap as in query.
		if (useChildSkin || EventApplication.getDatabaseVersion(getContext()) == -100) {
            databaseName = String.format("%1$s.sqlite", selectedSkin);
        } else {
            databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin, EventApplication.getDatabaseVersion(getContext()));
		}
		if(!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)){
			mOpenHelper.close();
			if (useChildSkin) {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin);
	        } else {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin, EventApplication.getDatabaseVersion(getContext()));
	        }
			
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		switch (uriCode) {
		
			case Asset:
			
				// Segment 1 is the row id, and a non-empty selection is ANDed in parentheses. For
				// example, id 9 with "Name = ?" gives "_id = 9 AND (Name = ?)".
				retVal = db.update("Assets", values, "_id = " + uri.getPathSegments().get(1) + (!StringUtils.isNullOrEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;
			
			case Note:
				// Notes, ScavengerItem, TiledMapFlags and UserDataTotals pass the caller's
				// selection through unchanged, so a null selection updates every row.
				retVal = db.update("Notes", values, selection, selectionArgs);
				break;
				
			case ScavengerItem:
				retVal = db.update("ScavengerItems", values, selection, selectionArgs);
				break;
				
			case TiledMapFlags:
				retVal = db.update("MapPins", values, selection, selectionArgs);
				break;
				
			case TiledMapLayers:
				// Same id-plus-selection scoping as Asset, applied to map layers.
				retVal = db.update("MapLayers", values, "_id = " + uri.getPathSegments().get(1) + (!StringUtils.isNullOrEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				
				break;
				
			case UserData:
				StringBuilder where = new StringBuilder();
				// Same parenthesized parent filter as in delete, using segments 2 and 4.
				if (!TextUtils.isEmpty(selection)) {
					where.append("(");
					where.append(selection);
					where.append(") AND ");
				}
				where.append("(");
				where.append("ParentID = " + uri.getPathSegments().get(2)).append(" AND ParentType = " + uri.getPathSegments().get(4));
				where.append(")");
				
				retVal = db.update("UserData", values, where.toString(), selectionArgs);
				break;
			
			case CTMapDropPin:
				// Same id-plus-selection scoping as Asset, applied to dropped map pins.
				retVal = db.update("CTMapDropPins", values, "_id = " + uri.getPathSegments().get(1) + (!StringUtils.isNullOrEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
				break;
				
			case UserDataTotals:
				retVal = db.update("UserDataTotals", values, selection, selectionArgs);
				
				break;
				
			case Sql:
				notify = false;
				try {
					// The statement comes from the "sql" entry of values and runs with execSQL.
					// retVal is 1 after it succeeds and stays 0 if it throws, since the exception
					// is only logged.
					String sql = values.getAsString("sql");
					db.execSQL(sql);
					retVal = 1;
				} catch (Exception ex) {
					Log.w(TAG, ex);
				}
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	
		if (notify) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return retVal;
	}
	
	@Override
	synchronized public ContentProviderResult[] applyBatch(final ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		// Same database-name rule and helper swap as the other data methods. Each operation calls
		// back into insert, update or delete, which repeat the check, find the same name and keep
		// this helper.
		String selectedSkin = SeedPreferences.getSelectedSkin(getContext());

		boolean useChildSkin = !selectedSkin.equals(EventApplication.getClientEventID());

		String databaseName;

		if (useChildSkin || EventApplication.getDatabaseVersion(getContext()) == -100) {
            databaseName = String.format("%1$s.sqlite", selectedSkin);
        } else {
            databaseName = String.format("%1$s_%2$s.sqlite", selectedSkin, EventApplication.getDatabaseVersion(getContext()));

		}
		if(!mOpenHelper.getDBName().equalsIgnoreCase(databaseName)){
			mOpenHelper.close();
			if (useChildSkin) {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin);
	        } else {
	            mOpenHelper = new DBHelper(getContext(), selectedSkin, EventApplication.getDatabaseVersion(getContext()));
	        }
			
		}
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The operations call back into this provider on the same thread, so their writes use this
		// transaction. Java monitors are reentrant, so those synchronized calls don't block on the
		// lock applyBatch already holds.
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			// results[i] stays null for a failed operation, and later operations receive the same
			// array for back-references.
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			
			for (int i = 0; i < numOperations; i++) {
				try {
					// An exception from one operation is swallowed, so the loop continues with the
					// next one.
					results[i] = operations.get(i).apply(this, results, i);
				} catch (Exception ex) {
					// If one operation fails, just continue
				} 
			}
			
			// The transaction is always marked successful, so every operation that succeeded is
			// committed even if others failed.
			db.setTransactionSuccessful();
			return results;
		} finally {
			// endTransaction runs even if an exception escapes the loop. In that case the
			// transaction was never marked successful, so it rolls back.
			db.endTransaction();
		}
	}
}
