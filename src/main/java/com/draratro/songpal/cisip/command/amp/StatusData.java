package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

/**
 * Amp status of one zone, the reply to StatusRequest and the status the device sends by itself.
 */
public final class StatusData extends CisCommand {
	private int zone;			//Zone
	private boolean powerOn;	//Power
	private boolean muted;		//Mute
	private int sourceId;		//Audio Function of the selected input

	public StatusData() {
		commandCode = 0xA882;
	}

	/**
	 * Byte 4 is the zone, byte 5 the flags (bit 0 power on, bit 1 muted) and byte 6 the source.
	 */
	@Override
	public void setCommandStream(byte[] stream) {
		zone = ByteDump.toUnsignedInt(stream[4]);
		powerOn = (stream[5] & 0x01) == 0x01;
		muted = (stream[5] & 0x02) == 0x02;
		sourceId = ByteDump.toUnsignedInt(stream[6]);
	}

	/**
	 * Builds a new snapshot on each call; before setCommandStream, all fields are 0 or false.
	 */
	public Status getStatus() {
		return new Status(zone, powerOn, muted, sourceId);
	}

	public static final class Status {
		public final int zone;
		public final boolean powerOn;
		public final boolean muted;
		public final int sourceId;

		private Status(int zone, boolean powerOn, boolean muted, int sourceId) {
			this.zone = zone;
			this.powerOn = powerOn;
			this.muted = muted;
			this.sourceId = sourceId;
		}
	}
}
