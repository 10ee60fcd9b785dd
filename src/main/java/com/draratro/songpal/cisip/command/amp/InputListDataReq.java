/*
 * Request for a page of the input list for a zone. Both setZone and setPage must be called before
 * getCommandStream, or it throws IllegalStateException. InputListData is registered as the reply.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public class InputListDataReq extends DataReqBase {
	//Flag if fields are set
	private boolean zoneSet = false;
	private boolean pageSet = false;
	
	//Data to put into request buffer
	private int zone;
	private int page;
	
	public InputListDataReq() {
		commandCode = 0xA08B;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		if (zoneSet && pageSet) {

			// Frame: 02 04 A0 8B, zone, page, 00. Code 0xA08B mirrors the head PDC and command
			// bytes.
			return buildCommandStream((byte) 0xA0, (byte) 0x8B, new byte[] { ByteDump.toByte(zone), ByteDump.toByte(page) });
		}
		else {
			throw new IllegalStateException("Zone or Page has NOT been set.");
		}
	}
	
	public void setZone(int zone) {
		this.zone = zone;
		this.zoneSet = true;
	}

	@Override
	public void registerResponse() {
	    
	    registerClass(InputListData.class);
	}

	public void setPage(int page) {
		this.page = page;
		this.pageSet = true;
	}
}
