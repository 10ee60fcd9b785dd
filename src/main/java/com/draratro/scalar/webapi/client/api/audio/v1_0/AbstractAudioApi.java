/*
 * The shared base for audio API calls. It pins every subclass to version 1.0 through
 * Audio_v1_0.VERSION, to the Audio root service and to the Audio_v1_0 version service. Those three
 * are final, but timeout() can still be overridden.
 */
package com.draratro.scalar.webapi.client.api.audio.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.audio.Audio;

abstract class AbstractAudioApi extends AbstractApi{

	public AbstractAudioApi(ScalarCore core) throws NoSuchServiceException {
		super(core);
	}

	@Override
	protected final String version() {
		// Reads the shared constant, so this value and Audio_v1_0.getVersion() cannot drift apart.
		return Audio_v1_0.VERSION;
	}

	@Override
	protected final Class serviceClass() {
		return Audio.class;
	}

	@Override
	protected final Class versionServiceClass() {
		return Audio_v1_0.class;
	}

	@Override
	protected int timeout() {
		// 10 * 1000 = 10000, the same value AbstractGuideApi uses.
		return 10 * 1000;
	}

}
