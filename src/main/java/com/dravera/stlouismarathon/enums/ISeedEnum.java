/*
 * Lets hasBit and the settings code read the code of any of these enums the same way.
 */
package com.dravera.stlouismarathon.enums;

/**
 * An enum whose numeric code is stored in the database, settings and intent extras.
 */
public interface ISeedEnum {

    public int toInt();

}
