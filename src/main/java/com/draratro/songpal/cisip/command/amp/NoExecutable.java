/*
 * Reply with the fixed code 0xA80E; each AmpReqBase constructor puts it in the response set.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;

public final class NoExecutable extends CisCommand {

	public NoExecutable() {
		commandCode = 0xA80E;
	}
}
