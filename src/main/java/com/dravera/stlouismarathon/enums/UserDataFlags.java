/*
 * Powers of two, so any mix of the six features packs into one int; for example, 9 turns on
 * FavoritesEnabled and TotalFavoritesEnabled.
 */
package com.dravera.stlouismarathon.enums;

/**
 * Bits of a data type's user data setting (see SeedPreferences.hasFlag).
 */
public enum UserDataFlags implements ISeedEnum {
	FavoritesEnabled(1),
	RatingsEnabled(2),
	VotesEnabled(4),
	TotalFavoritesEnabled(8),
	AvgRatingEnabled(16),
	TotalVotesEnabled(32);

	private int mBit;

	private UserDataFlags(int bit) { mBit = bit; }

	@Override
	public int toInt() { return mBit; }
}
