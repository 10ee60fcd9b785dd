package com.draratro.scalar.log.activitylog;

/**
 * Feature IDs for the activity log.
 */
public enum FeatureID {

	UNKNOWN("0"), OTHER("1"), FUNCTION_SOURCES("2"), SETTINGS("3"), AUDIO_VOLUME(
			"4");

	/**
	 * Codes run "0" to "4" in declaration order.
	 */
	private String code;

	private FeatureID(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
