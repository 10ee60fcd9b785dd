/*
 * Command with the fixed code 0xFFFFFFFE that adds no framing or parsing of its own.
 */
package com.draratro.songpal.cisip.command;

public final class Nack extends CisCommand {
	
	public Nack() {
		commandCode = 0xFFFFFFFE;
	}
}
