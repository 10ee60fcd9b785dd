/*
 * Reply with the fixed code 0xA80F; each AmpReqBase constructor puts it in the response set.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;

public class NoFunction extends CisCommand {

	public NoFunction() {
		commandCode = 0xA80F;
	}
}
