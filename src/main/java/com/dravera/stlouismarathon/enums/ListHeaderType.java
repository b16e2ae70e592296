/*
 * Numeric codes for how a list groups its rows, read from per data type settings.
 * SeedUtils.getJoinStringForHeaderData adds a SQL join only for TimeInterval, since the other
 * kinds read columns already in the row.
 */
package com.dravera.stlouismarathon.enums;

import com.dravera.stlouismarathon.util.SeedPreferences;

/**
 * How a list groups its rows under headers.
 */
public enum ListHeaderType implements ISeedEnum {
	/** No headers. */
	None(0),
	/** The first letter of the row's Name. */
	Alphabetical(1),
	/** The row's Times.StartDate. */
	Date(2),
	/** The name of the instance's time interval that holds the row's Times.StartDate. */
	TimeInterval(3);

	private int mOrdinal;

	private ListHeaderType(int ordinal) { mOrdinal = ordinal; }

	@Override
	public int toInt() { return mOrdinal; }

	public static ListHeaderType fromInt(int ord) {
		// A linear scan over the four constants; any unknown code falls back to None.
		for (ListHeaderType type : values()) {
			if (type.toInt() == ord) {
				return type;
			}
		}
		return None;
	}

	/**
	 * Reads the setting "ListHeaderType_&lt;dataType&gt;_&lt;dataTypeIndex&gt;".
	 */
	public static ListHeaderType getHeaderTypeFromSettings(SeedPreferences settings, DataType dataType, int dataTypeIndex) {
		// For events at index 0 the key is ListHeaderType_1_0; a missing or non-numeric value
		// gives None.
		return fromInt(settings.getInt(SeedPreferences.keyFor("ListHeaderType", dataType, dataTypeIndex), None.toInt()));
	}
}
