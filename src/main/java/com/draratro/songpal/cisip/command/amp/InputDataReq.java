/*
 * Request for data on one input. setZone and setInputNumber must both be called before
 * getCommandStream, which otherwise throws IllegalStateException. InputData is registered as the
 * reply.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class InputDataReq extends DataReqBase {
	//Flag if fields are set
	private boolean zoneSet = false;
	private boolean inputNumberSet = false;
	
	//Data to put into request buffer
	private int zone;
	private int inputNumber;
	
	public InputDataReq() {
		commandCode = 0xA08A;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if(zoneSet && inputNumberSet) {

			// Two data bytes give length 4: 02 04 A0 8A, zone, input number, 00.
			return buildCommandStream((byte) 0xA0, (byte) 0x8A, new byte[] { ByteDump.toByte(zone), ByteDump.toByte(inputNumber) });
		}
		else {
			throw new IllegalStateException("Zone and Input Number have NOT been set.");
		}
	}
	
	@Override
	public void registerResponse() {
	    
	    registerClass(InputData.class);
	}

	/**
	 * Setters can be called again; the last value wins and the set flags are never cleared.
	 */
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}

	public void setInputNumber(int inputNumber) {
		this.inputNumber = inputNumber;
		this.inputNumberSet = true;
	}
}
