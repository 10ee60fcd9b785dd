/*
 * Gives each activity log event a fixed numeric string code. The enum is package-private, so only
 * classes in this package can name its constants, and getCode gives the value recorded for an
 * event.
 */
package com.draratro.scalar.log.activitylog;

/**
 * Event IDs for the activity log.
 */
enum EventID {

	/**
	 * The leading digits group events: 1xxxx for application, screen and playback; 19xxx for
	 * discovery; 2xxxx for remote devices, groups and settings; 25xxx for voice search; 3xxxx for
	 * application lists; 4xxxx to 7xxxx for errors.
	 */
	APPLICATION_START("10000"), APPLICATION_STOP("10001"), /** @deprecated  */
	START_SCREEN("11000"), /** @deprecated  */
	STOP_SCREEN("11001"), LAUNCH_ANOTHER_APP("11002"), SHOW_SCREEN("11003"), HIDE_SCREEN(
			"11004"), SELECT_VIEW("11005"), SEARCHED_KEYWORD_BY_VOICE("25001"), SEARCHED_FUNCTION_BY_VOICE(
			"25002"), SEARCHED_APPLICATION_BY_VOICE("25003"), PLAY_MUSIC("12000"), DISCOVERED_MEDIA_RENDERER(
			"19001"), DISCOVERED_MEDIA_SERVER("19002"), DISCOVERED_ROOTER(
			"19003"), /** @deprecated  */
	POWER_ON("20001"), /** @deprecated  */
	POWER_OFF("20002"), SEND_NETWORK_SETTINGS("20003"), /** @deprecated  */
	CHANGE_SETTING_FROM_OPTIONS("20004"), /** @deprecated  */
	CHANGE_SETTING_FROM_ON_OFF("20005"), /** @deprecated  */
	SELECT_DEVICE_FUNCTION("20006"), /** @deprecated  */
	/**
	 * Declaration order does not follow the codes, since CONNECTED_COMMUNICATION_LINE (20000)
	 * comes after 20011. Neither ordinal() nor values() order can stand in for a code.
	 */
	RECEIVE_NOTIFY_OF_DEVICE_FUNCTION_CHENGED("20007"), SELECT_REMOTE_DEVICE(
			"20010"), CONNECT_REMOTE_DEVICE("20011"), CONNECTED_COMMUNICATION_LINE(
			"20000"), CONNECTED_REMOTE_DEVICE("20012"), SELECT_FUNCTION(
			"20013"), SELECT_FUNCTION_OF_PLUGIN("20014"), PLAYED_CONTENT(
			"20015"), CREATE_GROUP("21000"), CREATED_GROUP("21001"), DISSOLVE_GROUP(
			"21002"), DISSOLVED_GROUP("21003"), CHANGED_GROUP("21004"), SELECT_GROUP(
			"21005"), CONNECT_GROUP("21006"), CONNECTED_GROUP("21007"), PLAYED_CONTENT_ON_GROUP(
			"21008"), SELECT_REMOTE_DEVICE_SETTING("22000"), UPDATED_REMOTE_DEVICE_SETTING(
			"22001"), DEVICE_SETTINGS("30000"), /** @deprecated  */
	ADD_ANOTHER_APP("30001"), /** @deprecated  */
	/**
	 * Apart from the 4xxxx protocol errors, each error code is its action's code plus 40000. For
	 * example, LAUNCH_ANOTHER_APP 11002 pairs with 51002, and CONNECTED_COMMUNICATION_LINE 20000
	 * pairs with CONNECT_ERROR 60000.
	 */
	DELETE_ANOTHER_APP("30002"), APPLICATION_LIST("30003"), PROTOCOL_ERROR(
			"40001"), PROTOCOL_ERROR_WITH_CURRENT_DEVICE("40002"), LAUNCH_ANOTHER_APP_ERROR(
			"51002"), PLAY_MUSIC_ERROR("52000"), CONNECT_ERROR("60000"), /** @deprecated  */
	POWER_ON_ERROR("60001"), /** @deprecated  */
	POWER_OFF_ERROR("60002"), SEND_NETWORK_SETTINGS_ERROR("60003"), /**
																	 * @deprecated
																	 */
	CHANGE_SETTING_FROM_OPTIONS_ERROR("60004"), /** @deprecated  */
	CHANGE_SETTING_FROM_ON_OFF_ERROR("60005"), /** @deprecated  */
	SELECT_DEVICE_FUNCTION_ERROR("60006"), /** @deprecated  */
	RECEIVE_NOTIFY_OF_DEVICE_FUNCTION_CHENGED_ERROR("60007"), /**
																	 * @deprecated
																	 */
	ADD_ANOTHER_APP_ERROR("70001"), /** @deprecated  */
	DELETE_ANOTHER_APP_ERROR("70002");

	private String code;

	private EventID(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
