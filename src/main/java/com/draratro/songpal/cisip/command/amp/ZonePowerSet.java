/*
 * Request carrying a zone and a power control value. Both setters validate their input and throw
 * IllegalArgumentException without changing any state. getCommandStream throws
 * IllegalStateException until both setters have succeeded.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.data.Zone;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public final class ZonePowerSet extends AmpReqBase {
	//Flag if field is set
	private boolean zoneSet = false;
	private boolean controlSet = false;
	
	//Data to put into request buffer
	private int zone;
	private int control;
	
	public ZonePowerSet() {
		commandCode = 0xA060;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if(zoneSet && controlSet) {

			// Frame: 02 04 A0 60, zone, control, 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x60, new byte[] { ByteDump.toByte(zone), ByteDump.toByte(control) });
		}
		else {
			throw new IllegalStateException("Zone or Control has NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		// The accepted range of zones comes from Zone.isValidZone.
		if(!Zone.isValidZone(zone))
			throw new IllegalArgumentException("zone: " + zone);
		
		this.zone = zone;
		this.zoneSet = true;
	}
	
	public void setControl(int control) {
		if(!Control.isLegal(control))
			throw new IllegalArgumentException("control: " + control);
		
		this.control = control;
		this.controlSet = true;
	}
	
	public static final class Control {
		/**
		 * Accepts only 0 and 1.
		 */
		public static boolean isLegal(int control) {
			if(control >= 0 && control <= 1)
				return true;
			else
				return false;
		}
	}
}
