/*
 * Parses a volume-status reply into a zone from byte 4, an attribute from byte 5 and a 16-bit step
 * from bytes 6 and 7. The values are handed out as immutable VolumeStatus snapshots built through
 * a private builder. Frames shorter than 8 bytes throw on indexing, and each parse overwrites the
 * earlier values.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

public final class VolumeStatusData extends CisCommand {
	private int zone;			//Zone
	private int volumeAttribute;//Volume Attribute
	private int volumeStep;		//Volume Step

	public VolumeStatusData() {
		commandCode = 0xA892;
	}

	@Override
	public void setCommandStream(byte[] stream) {

		byte zn = stream[4];
		byte vAttr = stream[5];
		byte hByte = stream[6];
		byte lByte = stream[7];

		zone = ByteDump.toUnsignedInt(zn);
		volumeAttribute = ByteDump.toUnsignedInt(vAttr);
		volumeStep = ByteDump.toUnsignedInt16(hByte, lByte);
	}
	
	/**
	 * Builds a new snapshot on each call; before setCommandStream, all fields are 0.
	 */
	public VolumeStatus getVolumeStatus() {
		return new VolumeStatus.Builder().setZone(zone).setVolumeAttribute(volumeAttribute).setVolumeStep(volumeStep).build();
	}

	/**
	 * The constructor and builder are private, so only getVolumeStatus creates these, and all
	 * fields are final.
	 */
	public static final class VolumeStatus {
		public final int zone;
		public final int volumeAttribute;
		public final int volumeStep;
		
		private VolumeStatus(Builder builder) {
			zone = builder.zone;
			volumeAttribute = builder.volumeAttribute;
			volumeStep = builder.volumeStep;
		}
		
		/**
		 * Every field starts at 0 and is filled by chained setters before build.
		 */
		private static final class Builder {
			private int zone;
			private int volumeAttribute;
			private int volumeStep;

			private Builder setZone(int zone) {
				this.zone = zone;
				return this;
			}
			
			private VolumeStatus build() {
				return new VolumeStatus(this);
			}
			
			private Builder setVolumeAttribute(int volumeAttribute) {
				this.volumeAttribute = volumeAttribute;
				return this;
			}
			
			private Builder setVolumeStep(int volumeStep) {
				this.volumeStep = volumeStep;
				return this;
			}
		}
	}
}
