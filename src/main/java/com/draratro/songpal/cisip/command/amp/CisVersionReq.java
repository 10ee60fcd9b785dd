/*
 * Request with no data, framed as 02 02 A0 80 00, that registers CisVersionData as its reply. Its
 * code 0xA080 matches its head PDC and command bytes.
 */
package com.draratro.songpal.cisip.command.amp;

import java.io.ByteArrayOutputStream;

public class CisVersionReq extends DataReqBase {
	
	public CisVersionReq() {
		commandCode = 0xA080;
	}
	
	@Override
	public ByteArrayOutputStream getCommandStream() {
		return buildCommandStream((byte) 0xA0, (byte) 0x80, null);
	}
	
	@Override
	public void registerResponse() {
		
		registerClass(CisVersionData.class);
	}
}
