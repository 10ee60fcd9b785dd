/*
 * Parses an input-data reply at fixed offsets: zone, status and input number from bytes 4 to 6,
 * function from byte 8 (byte 7 is skipped), two 8-byte text fields, then a flag byte at 25. The
 * frame must be at least 26 bytes, or indexing and arraycopy throw.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

public final class InputData extends CisCommand {
	private int zone;				//Zone
	private int sourceStatus;		//Source Status
	private int inputNumber;		//Input Number
	private int audioFunction;		//Audio Function
	private String inputName;		//Input Name
	private String inputLabel;		//Input Label
	private boolean bitEnabled;		//Enabled
	private boolean bitVisible;		//Visible
	private boolean bitSkippable;	//Skippable
	
	public InputData() {
		commandCode = 0xA88A;
	}

	/**
	 * Bit 0 sets enabled, bit 4 sets visible and bit 5 sets skippable. So 0x31 sets all three and
	 * 0x20 sets only skippable.
	 */
	private void parseFlags(byte f) {

		if ((f & 0x01) == 0x01) {
			bitEnabled = true;
		} else {
			bitEnabled = false;
		}
		
		// Sign extension from this shift only fills the high bits, so the bits tested next still
		// come from bits 4 and 5.
		f = (byte) (f >>> 4);

		if ((f & 0x01) == 0x01) {
			bitVisible = true;
		} else {
			bitVisible = false;
		}

		if (((f >>> 1) & 0x01) == 0x01) {
			bitSkippable = true;
		} else {
			bitSkippable = false;
		}
	}
	
	/**
	 * End is exclusive, so 9 to 17 yields 8 bytes, and end equal to start yields an empty array.
	 */
	private byte[] copyRange(byte[] source, int start, int end) {
		if(end < start)
			throw new IllegalArgumentException( "end < start" );
		
		int arraySize = end - start;
		byte[] array = new byte[arraySize];
		
		System.arraycopy(source, start, array, 0, arraySize);
		
		return array;
	}

	@Override
	public void setCommandStream(byte[] stream) {
		byte zn = stream[4];
		byte status = stream[5];
		byte number = stream[6];
		byte function = stream[8];
		
		byte[] name = copyRange(stream, 9, 17);
		byte[] label = copyRange(stream, 17, 25);
		
		byte flag = stream[25];
		
		zone = ByteDump.toUnsignedInt(zn);
		sourceStatus = ByteDump.toUnsignedInt(status);
		inputNumber = ByteDump.toUnsignedInt(number);
		audioFunction = ByteDump.toUnsignedInt(function);
		// Decoded with the platform default charset; all 8 bytes are kept, including any zero
		// padding.
		inputName = new String(name);
		inputLabel = new String(label);
		parseFlags(flag);
	}
}
