/*
 * Parses a model-name reply as up to 14 bytes of text starting at index 4, cut at the first zero
 * byte.
 */
package com.draratro.songpal.cisip.command.amp;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.SpLog;

import java.io.UnsupportedEncodingException;

public class ModelName extends CisCommand {
	private static final String tag = ModelName.class.getSimpleName();
	
	private String modelName;
	private boolean modelNameSet = false;

	public ModelName() {
		commandCode = 0xA8A0;
	}
	
	/**
	 * Counts bytes until a zero is found or the length is reached. Two nonzero bytes followed by a
	 * zero give 2, and a leading zero gives an empty string. Without a zero, the array must reach
	 * startIndex plus length.
	 */
	private String parseString(byte[] stream, int startIndex, int length) {
		int last = startIndex + length;
		
		int strLength = 0;
		
		for(int i = startIndex; i < last; i++) {
			if( stream[i] != 0x00) {
				strLength++;
			}
			else {
				break;
			}
		}
		
		String str = null;
		
		try {
			str = new String(stream, startIndex, strLength, "US-ASCII");
			// The ASCII text is re-encoded as UTF-8 and then decoded with the platform default
			// charset.
			str = new String(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support both charset names, so this branch is not expected
			// to run.
			SpLog.error(tag, "parseCharacterData: UnsupportedEncodingException");
			str = null;
		}
		
		return str;
	}

	@Override
	public void setCommandStream(byte[] commandStream) {
		modelName = parseString(commandStream, 4, 0x0E);
		modelNameSet = true;
	}

}
