/*
 * Lists service identifiers, each held as a string label.
 */
package com.draratro.csx.bda.format.actionlog;

/**
 * getValue returns the same label as getStringValue, typed as Object.
 */
public enum ServiceId implements EnumBase {
	UNKNOWN("Unknown"), 
	BD_RECORDER("BD_Recorder"), 
	SOCIAL_TV("SocialTV"), 
	SMASH("SMASH"), 
	ARIAKE("ARIAKE"), 
	BRAVIA_FY15("BraviaFY15"), 
	BRAVIA_BI("BraviaBI"), 
	SPOT("SPOT"), 
	VEDETT("VEDETT"), 
	PC_WITH_NASNE("PCWithNasne"),
	SONGPAL("SongPal"),
	XLJ("XLJ"),
	HEADPHONES_CONNECT("HeadphonesConnect");
	
	private String value;
	
	private ServiceId(String value) {
		this.value = value; 
	}

	/**
	 * Delegates to getStringValue instead of reading the field, so edits to getStringValue carry
	 * over here. Object is the only return type that EnumBase's getValue allows here.
	 */
	public Object getValue() {
		return getStringValue();
	}

	public String getStringValue() {
		return value;
	}

}
