/*
 * Classifies a frame by its first two unescaped bytes. 0x10 0xFF is DSAPPLI, 0x00 then 0x00 or
 * 0x01 is tandem data, 0x01 then 0x00 or 0x01 is a tandem ACK, and any other pair is UNKNOWN.
 */
package com.draratro.songpal.dsappli;

public enum FrameType {
	
	DSAPPLI,
	TANDEM_DATA,
	TANDEM_ACK,
	UNKNOWN;
	/**
	 * The tests differ in the first byte, so their order does not change the result.
	 */
	public static FrameType of(byte byte0, byte byte1) {
		if (isDsappliFrame(byte0, byte1)) return DSAPPLI;
		if (isTandemDataFrame(byte0, byte1)) return TANDEM_DATA;
		if (isTandemAckFrame(byte0, byte1)) return TANDEM_ACK;
		return UNKNOWN;
	}

	private static boolean isDsappliFrame(byte byte0, byte byte1) {
		return 
				(0x10 == byte0) &&
				((byte) 0xFF == byte1);
	}

	private static boolean isTandemDataFrame(byte byte0, byte byte1) {
		return
				(0x00 == byte0) && 
				(0x00 == byte1 || (0x01 == byte1));
	}

	private static boolean isTandemAckFrame(byte byte0, byte byte1) {
		return
				(0x01 == byte0) &&
				(0x00 == byte1 || 0x01 == byte1);
	}
}
