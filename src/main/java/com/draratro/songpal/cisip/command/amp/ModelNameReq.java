/*
 * Request with no data, framed as 02 02 A0 A0 00, that registers ModelName as its reply. Code
 * 0xA0A0 matches its head PDC and command bytes.
 */
package com.draratro.songpal.cisip.command.amp;

import java.io.ByteArrayOutputStream;

public final class ModelNameReq extends DataReqBase {
	
	public ModelNameReq() {
		commandCode = 0xA0A0;
	}

	@Override
	public ByteArrayOutputStream getCommandStream() {
		return buildCommandStream((byte) 0xA0, (byte) 0xA0, null);
	}
	
	@Override
	public void registerResponse() {
	    
	    registerClass(ModelName.class);
	}
}
