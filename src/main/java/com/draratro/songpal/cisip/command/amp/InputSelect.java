/*
 * Request carrying a zone and an audio function. It extends AmpReqBase directly, so only
 * NoExecutable and NoFunction are in its response set. Both setters must run before
 * getCommandStream.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public final class InputSelect extends AmpReqBase {
	//Flag if fields are set
	private boolean zoneSet = false;
	private boolean audioFunctionSet = false;
	
	//Data to put into request buffer
	private int zone;
	private int audioFunction;
	
	public InputSelect() {
		commandCode = 0xA042;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if(zoneSet && audioFunctionSet) {

			// Frame: 02 04 A0 42, zone, audio function, 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x42, new byte[] { ByteDump.toByte(zone), ByteDump.toByte(audioFunction) });
		}
		else {
			throw new IllegalStateException("Zone or Audio Function have NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}
	
	public void setAudioFunction(int audioFunction) {
		this.audioFunction = audioFunction;
		this.audioFunctionSet = true;
	}
}
