/*
 * Request carrying a zone, a volume attribute and a volume step. All three setters must run first.
 * The setters store any value, and the attribute and step are checked together only when
 * getCommandStream is called.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.data.VolumeAttribute;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class ZoneVolumeSet extends AmpReqBase {
	//Flag if field is set
	private boolean zoneSet = false;
	private boolean volumeAttributeSet = false;
	private boolean volumeStepSet = false;
	
	//Data to put into request buffer
	private int zone;
	private int volumeAttribute;
	private int volumeStep;
	
	public ZoneVolumeSet() {
		commandCode = 0xA052;
	}

	public void setZone(int zone) {
		this.zone = zone;
		zoneSet = true;
	}

	public void setVolumeAttribute(int volumeAttribute) {
		this.volumeAttribute = volumeAttribute;
		volumeAttributeSet = true;
	}

	public void setVolumeStep(int volumeStep) {
		this.volumeStep = volumeStep;
		volumeStepSet = true;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if(zoneSet && volumeAttributeSet && volumeStepSet) {
			// Validation is left to VolumeAttribute.isValidVolume; a rejected pair throws
			// IllegalArgumentException here, before any frame is built.
			if(!VolumeAttribute.isValidVolume(volumeStep, volumeAttribute))
				throw new IllegalArgumentException("!CCisVolumeAttribute.isVolumeLegal(mVolStep, mVolAttribute)");
	    		
			// Four data bytes give length 6. The step is sent high byte first, so 300 (0x012C)
			// becomes 0x01 0x2C, and only its low 16 bits reach the frame.
			return buildCommandStream((byte) 0xA0, (byte) 0x52, new byte[] { ByteDump.toByte(zone), ByteDump.toByte(volumeAttribute), (byte) ((volumeStep >>> 8) & 0xFF), (byte) (volumeStep & 0xFF) });
		}
		else {
			throw new IllegalStateException("Zone or Vol Attribute or Vol Step have NOT been set.");
		}
	}
}
