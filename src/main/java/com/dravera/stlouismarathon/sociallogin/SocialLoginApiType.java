/*
 * Lists the social login APIs, each with an explicit integer code. toInt and toString expose this
 * code, and fromInt maps it back through a lookup table built from values(). Only Foursquare
 * requires OAuth.
 */
package com.dravera.stlouismarathon.sociallogin;

import com.dravera.stlouismarathon.enums.ISeedEnum;

import java.util.HashMap;
import java.util.Map;

public enum SocialLoginApiType implements ISeedEnum {
	None(0),
    DoStuff(1),
    Foursquare(2);

    public static final SocialLoginApiType DEFAULT_FORMAT_TYPE = SocialLoginApiType.None;
    private int mOrdinal;

	private static final Map<Integer, SocialLoginApiType> sIntToTypeMap;
	static {
		sIntToTypeMap = new HashMap<Integer, SocialLoginApiType>();
		for (SocialLoginApiType type : SocialLoginApiType.values()) {
			sIntToTypeMap.put(type.toInt(), type);
		}
	}
	
	@Override
	public int toInt() { return mOrdinal; }
	/**
	 * Codes outside 0 to 2, such as -1, return null.
	 */
	public static SocialLoginApiType fromInt(int ord) { return sIntToTypeMap.get(ord); }
	
	private SocialLoginApiType(int ordinal) { mOrdinal = ordinal; }
	/**
	 * Yields the code, e.g. "2" for Foursquare, not the constant's name.
	 */
	public String toString() { return String.valueOf(this.toInt()); }

    public boolean requiresOAuth() {
        boolean requiresOAuth = false;

        switch (this) {
            case Foursquare:
                requiresOAuth = true;
                break;
        }

        return requiresOAuth;
    }
}
