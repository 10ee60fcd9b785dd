/*
 * Lists location kinds, each with the display label that getValue returns.
 */
package com.draratro.csx.bda.format.actionlog;

import java.util.HashMap;
import java.util.Map;

public enum LocationType implements EnumBase {
	UNKNOWN("Unknown"), 
	PRIVATE("Private"), 
	COUNTRY("Country"),
	POSTCODE("Postcode"),
	COORDINATE_WGS84_GPS("Coordinate-WGS84-GPS"), 
	COORDINATE_WGS84_MOBILEPHONECELLS("Coordinate-WGS84-MobilePhoneCells"),
	COORDINATE_WGS84_OTHER("Coordinate-WGS84-Other");

	/**
	 * Maps the string codes "0" to "6" to labels in declaration order, so "4" gives
	 * "Coordinate-WGS84-GPS". It can call getValue inside its initializer because enum constants
	 * are set up before later static fields.
	 */
	private static Map<String, String> valueByCode = new HashMap<String, String>() {
		{
			put("0", UNKNOWN.getValue());
			put("1", PRIVATE.getValue());
			put("2", COUNTRY.getValue());
			put("3", POSTCODE.getValue());
			put("4", COORDINATE_WGS84_GPS.getValue());
			put("5", COORDINATE_WGS84_MOBILEPHONECELLS.getValue());
			put("6", COORDINATE_WGS84_OTHER.getValue());
		}
	};	
	
	private String value;
	
	private LocationType(String value) {
		this.value = value;
	}		

	@Override
	public String getValue() {
		return value;
	}
}
