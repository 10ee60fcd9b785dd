/*
 * Maps USB key operations to byte codes that depend on direction. Each constant keeps one code for
 * app-to-accessory and one for accessory-to-app, and fromCode and getCode choose between them with
 * the same KeyDirection test.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum UsbKeyOperation {
	NON			((byte)0x00),
	PAUSE       ((byte)0x01),
	TRACK_UP    ((byte)0x02),
	TRACK_DOWN  ((byte)0x03),
	GROUP_UP    ((byte)0x04),
	GROUP_DOWN  ((byte)0x05),
	STOP        ((byte)0x06),
	/**
	 * These three are shifted when sent by the accessory, so 0x07 decodes to PLAY from the app but
	 * to FAST_FORWARD from the accessory.
	 */
	PLAY        ((byte)0x07, (byte)0xff),
	FAST_FORWARD((byte)0x08, (byte)0x07),
	FAST_REWIND ((byte)0x09, (byte)0x08),
	OUT_OF_RANGE((byte)0xff) ;

	private final byte app2acc;
	private final byte acc2app;

	private UsbKeyOperation(byte code) {
		this(code, code);
	}

	private UsbKeyOperation(byte app2acc, byte acc2app) {
		this.app2acc = app2acc;
		this.acc2app = acc2app;
	}

	public static UsbKeyOperation fromCode(byte code, KeyDirection direction){
		for(UsbKeyOperation v : values()) {
			// Any direction other than APP_TO_ACC, including null, uses acc2app. PLAY comes before
			// OUT_OF_RANGE in the scan, so 0xff from the accessory yields PLAY.
			if(code == (direction == KeyDirection.APP_TO_ACC ? v.app2acc : v.acc2app)) {
				return v;
			}
		}
		return OUT_OF_RANGE;
	}

	public byte getCode(KeyDirection direction) {
		return direction == KeyDirection.APP_TO_ACC ? app2acc : acc2app;
	}
}
