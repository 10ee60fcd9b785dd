/*
 * Gives each device function a fixed string code for activity log entries. The private constructor
 * sets the code once, and getCode reads it back, so callers pass constants around and write out
 * the text.
 */
package com.draratro.scalar.log.activitylog;

/**
 * Device function IDs for the activity log.
 */
public enum DeviceFunctionID {

	/**
	 * Codes fall in bands: 0–4 general, 21–35 sources, 40–59 inputs, 81–88 music services and
	 * 311–314 plugin DJ functions, though SOURCE_WALKMAN carries 43. No two constants share a
	 * code.
	 */
	UNKNOWN("0"), OTHER("1"), HOME_NETWORK("2"), MOBILE_APP("3"), MOBILE_CONTENT("4"), SOURCE_OTHER(
			"21"), SOURCE_DISC("22"), SOURCE_USB("23"), SOURCE_IPOD("24"), SOURCE_TUNER("25"), SOURCE_FM(
			"26"), SOURCE_AM("27"), SOURCE_DAB("28"), SOURCE_HD_RADIO("29"), SOURCE_SIRIUS_XM(
			"30"), SOURCE_BT_PHONE("31"), SOURCE_WALKMAN("43"), SOURCE_READ(
			"33"), SOURCE_REPLY("34"), SOURCE_READING_OUT("35"), INPUT_UNKNOWN(
			"40"), INPUT_OTHER("41"), INPUT_CD("42"), INPUT_AUDIO_IN("44"), INPUT_USB_AUDIO(
			"45"), INPUT_BD("46"), INPUT_DVD("47"), INPUT_GAME("48"), INPUT_SAT_CATV(
			"49"), INPUT_VIDEO("50"), INPUT_TV("51"), INPUT_HDMI("52"), INPUT_ANALOG(
			"53"), INPUT_BT_AUDIO("54"), INPUT_COAXIAL("55"), INPUT_OPTICAL(
			"56"), INPUT_SOURCE_OFF("57"), INPUT_SOURCE("58"), INPUT_AIR_PLAY(
			"59"), MUSIC_SERVICE_OTHER("81"), MUSIC_SERVICE_MUSIC_UNLIMITED(
			"82"), MUSIC_SERVICE_PANDORA("83"), MUSIC_SERVICE_V_TUNER("84"), MUSIC_SERVICE_SLACKER(
			"85"), MUSIC_SERVICE_RADIKO("86"), MUSIC_SERVICE_TUNE_IN("87"), MUSIC_SERVICE_DEEZER(
			"88"), PLUGIN_DJ_OTHER("311"), PLUGIN_DJ_DJ_CONTROL("312"), PLUGIN_DJ_LIGHTING(
			"313"), PLUGIN_DJ_MICROPHONE("314");

	private String code;

	private DeviceFunctionID(String code) {
		this.code = code;
	}

	/**
	 * The code is text, so sorting by it puts "311" before "4".
	 */
	public String getCode() {
		return code;
	}
}
