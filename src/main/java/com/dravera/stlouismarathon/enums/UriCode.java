/*
 * Codes for the content provider's URI matcher, where each constant's ordinal is its integer code;
 * fromInt turns a match result back into a constant.
 */
package com.dravera.stlouismarathon.enums;

/**
 * The codes of the content provider's UriMatcher; the ordinal is the code, in matcher order.
 */
public enum UriCode {
	/**
	 * Reordering or inserting constants shifts the code of every later constant, so the matcher's
	 * registrations must use the same ordinals.
	 */
	Ads, Assets, Asset, Beacon, BeaconTimes, BeaconGroups, BeaconLogs, BeaconLogsGroups,
	CellButtonFormat, CellLineFormat, CTMapDropPin, DataTypeList, DataTypeListForParent,
	DataTypeListEmbedded, DetailContentControls, EventInfo, Event, Featured, Feedinator, Feeds,
	FeedType, GameTypes, GenericListItem, Instances, Instance, Item, Links, Locations, MenuItems,
	MenuItemsSubMenu, MenuItemsSliding, Note, PushMessageTopics, ScavengerHunts, ScavengerHunt,
	ScavengerList, ScavengerItem, Settings, Sponsor, Sql, Stories, Story, SubItem, Ticker, TiledMap,
	TiledMapAnnotations, TiledMapFlags, TiledMapLayers, TiledMapLayer, TiledMapSearch,
	TimeIntervals, Timespan, TimespanForParent, UserData, UserDataTotals, Vendor, VendorItem,
	Weather, EventWithItemInfo, Times,
	/** UriMatcher.NO_MATCH and any other unknown code. */
	NoMatch;

	public static UriCode fromInt(int ordinal) {
		UriCode[] values = values();
		// Negative results such as UriMatcher.NO_MATCH (-1), and codes past the last constant,
		// give NoMatch.
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NoMatch;
	}
}
