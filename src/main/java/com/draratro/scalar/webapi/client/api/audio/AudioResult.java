/*
 * Adds the audio-specific result codes 40800 and 40801 to the inherited ResultCode set; the
 * private constructor keeps the class from being instantiated.
 */
package com.draratro.scalar.webapi.client.api.audio;

import com.draratro.scalar.webapi.client.ResultCode;

public class AudioResult extends ResultCode {

	public static final int TargetNotSupported = 40800;
	public static final int VolumeOutOfRange = 40801;

	private AudioResult() {
	}
}
