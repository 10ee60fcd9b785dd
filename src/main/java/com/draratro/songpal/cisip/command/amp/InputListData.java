package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the inputs of a zone, the reply to InputListDataReq.
 */
public final class InputListData extends CisCommand {
	/** Bytes of one input entry. */
	private static final int ENTRY_SIZE = 13;

	private int zone;	//Zone
	private int page;	//Page
	private final List<InputSubData> inputs = new ArrayList<>();

	public InputListData() {
		commandCode = 0xA88B;
	}

	/**
	 * Byte 4 is the zone and 5 the page; then come 13-byte entries up to the end of the data part:
	 * category, audio function, input number, icon code, flags (bit 0 active, bit 1 playable, bit 2
	 * visible) and an 8-byte name.
	 */
	@Override
	public void setCommandStream(byte[] stream) {
		zone = ByteDump.toUnsignedInt(stream[4]);
		page = ByteDump.toUnsignedInt(stream[5]);
		int dataEnd = Math.min(stream.length - 1, 2 + ByteDump.toUnsignedInt(stream[1]));
		inputs.clear();
		for (int pos = 6; pos + ENTRY_SIZE <= dataEnd; pos += ENTRY_SIZE) {
			byte flags = stream[pos + 4];
			// Uses the platform default charset, like InputData, and drops trailing zero bytes.
			String name = new String(stream, pos + 5, 8).replaceAll("\u0000+$", "");
			inputs.add(new InputSubData(ByteDump.toUnsignedInt(stream[pos]),
					ByteDump.toUnsignedInt(stream[pos + 1]), ByteDump.toUnsignedInt(stream[pos + 2]),
					ByteDump.toUnsignedInt(stream[pos + 3]), name,
					(flags & 0x01) != 0, (flags & 0x02) != 0, (flags & 0x04) != 0));
		}
	}

	public InputList getInputList() {
		return new InputList(zone, page, Collections.unmodifiableList(new ArrayList<>(inputs)));
	}

	public static final class InputList {
		public final int zone;
		public final int page;
		public final List<InputSubData> inputs;

		private InputList(int zone, int page, List<InputSubData> inputs) {
			this.zone = zone;
			this.page = page;
			this.inputs = inputs;
		}
	}

	public static final class InputSubData {
		public final int category;
		public final int audioFunction;
		public final int inputNumber;
		public final int iconCode;
		public final String name;
		public final boolean active;
		public final boolean playable;
		public final boolean visible;

		private InputSubData(int category, int audioFunction, int inputNumber, int iconCode, String name,
				boolean active, boolean playable, boolean visible) {
			this.category = category;
			this.audioFunction = audioFunction;
			this.inputNumber = inputNumber;
			this.iconCode = iconCode;
			this.name = name;
			this.active = active;
			this.playable = playable;
			this.visible = visible;
		}
	}
}
