package com.draratro.songpal.dsappli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Replaces '<', '=' and '>' so the frame markers never appear inside a frame body.
 */
public class Escape {


	/**
	 * Escapes the message.
	 * 
	 * @param target byte array to be escaped
	 * @return the escaped message
	 */
	public static byte[] escape(byte[] target) {
		// The length is only the initial capacity; output grows when replacements are written.
		ByteArrayOutputStream temp = new ByteArrayOutputStream(
				target.length);

		try {
			for (byte b : target) {
				switch (b) {
				case 60: // '<'
					temp.write(ProtocolDefinitions.prefixComma);
					break;
				case 61: // '='
					temp.write(ProtocolDefinitions.prefixDash);
					break;
				case 62: // '>'
					temp.write(ProtocolDefinitions.prefixDot);
					break;
				default:
					temp.write(b);
				}
			}
		} catch (IOException e) {
			// ignore this.
		}
		return temp.toByteArray();
	}

	/**
	 * Unescapes the message.
	 * 
	 * @param target byte array escaped.
	 * @return the unescaped message
	 */
	public static byte[] unescape(byte[] target){
		ByteArrayOutputStream temp = new ByteArrayOutputStream();

		for (int i = 0; i < target.length; i++) {
			byte b = target[i];
			switch (b) {
			// '=' marks an escape: the next byte is ORed with 0x10, e.g. 0x2D becomes 0x3D. A
			// trailing '=' throws, and MessageParser catches that and drops the frame.
			case 61: // escape byte '='
				i++;
				if(i>=target.length){
					throw new ArrayIndexOutOfBoundsException("ESC byte is placed at the end of array");
				}
				temp.write(target[i] | 0x10);
				break;
			default:
				temp.write(b);
			}
		}
		return temp.toByteArray();
	}
}
