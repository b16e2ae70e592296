/*
 * The bit values 1 and 2 share one int: a setting of 3 turns on both HideTitles and
 * BackgroundUpdates, and 2 turns on only BackgroundUpdates.
 */
package com.dravera.stlouismarathon.enums;

/**
 * Bits of the app-wide GeneralSettingsFlags setting (see SeedPreferences.hasFlag).
 */
public enum GeneralSettingsFlags implements ISeedEnum {
	HideTitles(1),
	BackgroundUpdates(2);

	private int mBit;

	private GeneralSettingsFlags(int bit) { mBit = bit; }

	@Override
	public int toInt() { return mBit; }
}
