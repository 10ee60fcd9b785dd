package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

public class CisVersionData extends CisCommand {
	private int version;
	private boolean received = false;
	
	public CisVersionData() {
		commandCode = 0xA880;
	}

	/**
	 * Version comes from bytes 4 and 5, right after SOM, length, head PDC and command. The frame
	 * is not stored, so getCommandStream stays empty.
	 */
	@Override
	public void setCommandStream(byte[] commandStream) {
		
		version = ByteDump.toUnsignedInt16(commandStream[4], commandStream[5]);
		
		received = true;
	}
}
