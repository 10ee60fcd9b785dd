/*
 * Holds a protocol info string and a resolution string as public fields.
 */
package com.draratro.huey.dlna.util;

public class ResAttrs {
	public String mProtocolInfo;
	public String mResolution;

	public ResAttrs (String protocolInfo, String resolution) {
		mProtocolInfo = protocolInfo;
		mResolution = resolution;
	}
}
