/*
 * The single flag, with bit value 1, is tested by a bitwise AND against the
 * DetailSettingsFlags_<type>_<index> setting.
 */
package com.dravera.stlouismarathon.enums;

/**
 * Bits of a data type's detail screen setting (see SeedPreferences.hasFlag).
 */
public enum DetailSettingsFlags implements ISeedEnum {
	UseNotes(1);

	private int mBit;

	private DetailSettingsFlags(int bit) { mBit = bit; }

	@Override
	public int toInt() { return mBit; }
}
