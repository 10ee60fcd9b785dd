/*
 * Request with no data, framed as 02 02 A0 A2 00, that registers ZoneListData as its reply.
 */
package com.draratro.songpal.cisip.command.amp;

import java.io.ByteArrayOutputStream;

public final class ZoneListDataReq extends DataReqBase {
	
	public ZoneListDataReq() {
		commandCode = 0xA0A2;
	}
	
	@Override
	public ByteArrayOutputStream getCommandStream() {
		return buildCommandStream((byte) 0xA0, (byte) 0xA2, null);
	}

	@Override
	public void registerResponse() {
	    
	    registerClass(ZoneListData.class);
	}
}
