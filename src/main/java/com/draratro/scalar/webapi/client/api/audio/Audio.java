/*
 * Defines the root audio service. Its address is the given base URL with "/audio" appended, and it
 * reports its package name from the runtime class.
 */
package com.draratro.scalar.webapi.client.api.audio;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class Audio extends AbstractRootService {

	public Audio(String urlBase, RequestListener listener) {
		super(urlBase + "/audio", listener);
	}

	@Override
	protected String getPackageName() {
		return getClass().getPackage().getName();
	}

}
