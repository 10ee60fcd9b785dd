package com.draratro.mexi.orb.client;

import java.util.List;
import java.util.Map;

/**
 * Each header name maps to a list of values.
 */
public interface HttpHeaderProvider {

	/**
	 * @return (Map of) headers for HTTP request to peer
	 */
	Map<String, List<String>> getHeaders();
}
