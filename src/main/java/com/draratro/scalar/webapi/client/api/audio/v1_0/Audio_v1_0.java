/*
 * The version 1.0 service for audio. It hands the core, base URL and listener to
 * AbstractVersionService and reports its package, runtime class and version string.
 */
package com.draratro.scalar.webapi.client.api.audio.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class Audio_v1_0  extends AbstractVersionService{

	/**
	 * AbstractAudioApi.version() also returns this constant.
	 */
	public static final String VERSION = "1.0";

	public Audio_v1_0(ScalarCore core, String urlBase , RequestListener listener) {
		super(core, urlBase , listener);
	}

	@Override
	protected String getApiPackageName() {
		return getClass().getPackage().getName();
	}

	@Override
	protected Class getMyClass() {
		return getClass();
	}

	@Override
	protected String getVersion() {
		return VERSION;
	}

}
