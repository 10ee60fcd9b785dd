package com.draratro.scalar.log.activitylog;

/**
 * Interface IDs for the activity log.
 */
public enum InterfaceID {

	/**
	 * As in the other ID enums, "0" is UNKNOWN and "1" is OTHER.
	 */
	UNKNOWN("0"), OTHER("1"), NETWORK("2"), BLUETOOTH("3");

	@SuppressWarnings("unused")
	private String code;

	private InterfaceID(String code) {
		this.code = code;
	}
}
