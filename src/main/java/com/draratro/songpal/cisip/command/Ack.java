package com.draratro.songpal.cisip.command;

public final class Ack extends CisCommand {
	public Ack() {
		// As an int this is -3 (the single byte 0xFD), like Nack outside the codes of the data
		// commands.
		commandCode = 0xFFFFFFFD;
	}
}
