/*
 * Maps each content kind to a fixed integer code, and back through a map filled once in the static
 * block. Because toString returns the code, concatenating a DataType into SQL or a settings key
 * writes the number.
 */
package com.dravera.stlouismarathon.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of content in the event database. The numeric codes are stored in ParentType
 * columns and appended into SQL, so existing values must not change.
 */
public enum DataType implements ISeedEnum {
	None(0),
	Event(1),
	Item(2),
	Sponsor(3),
	Vendor(4),
	VendorItem(5),
	SubItem(6),
	List(7),
	Location(8),
	FeaturedContent(9),
	Beacon(10),
	ScavengerHunt(11);

	private int mOrdinal;

	/**
	 * Filled after all constants exist; the codes are unique, so no entry overwrites another.
	 */
	private static final Map<Integer, DataType> sIntToTypeMap;
	static {
		sIntToTypeMap = new HashMap<Integer, DataType>();
		for (DataType type : DataType.values()) {
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	private DataType(int ordinal) { mOrdinal = ordinal; }

	@Override
	public int toInt() { return mOrdinal; }

	/**
	 * Unknown codes give None.
	 */
	public static DataType fromInt(int ord) {
		DataType type = sIntToTypeMap.get(ord);
		// For example, fromInt(12) finds no entry and returns None, whose code is 0.
		return type == null ? None : type;
	}

	/**
	 * Returns the numeric code, e.g. "1" for Event, not the constant name.
	 */
	public String toString() { return String.valueOf(this.toInt()); }
}
