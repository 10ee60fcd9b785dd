/*
 * Lists network connection kinds, each labelled by the string getValue returns.
 */
package com.draratro.csx.bda.format.actionlog;

import java.util.HashMap;
import java.util.Map;

public enum NetworkType implements EnumBase {
	
	UNKNOWN("Unknown"), 
	OFFLINE("Offline"), 
	WIRED("Wired"),
	WIFI("Wifi"), 
	THREEG("3G"),
	LTE("LTE");

	/**
	 * Maps codes "0" to "5" to labels by position, so "4" yields "3G". The constants already exist
	 * when this initializer runs.
	 */
	private static Map<String, String> valueByCode = new HashMap<String, String>() {
		{
			put("0", UNKNOWN.getValue());
			put("1", OFFLINE.getValue());
			put("2", WIRED.getValue());
			put("3", WIFI.getValue());
			put("4", THREEG.getValue());
			put("5", LTE.getValue());
		}
	};	
	
	private String value;
	
	private NetworkType(String value) {
		this.value = value;
	}
	
	@Override
	public String getValue() {
		return value;
	}
}
