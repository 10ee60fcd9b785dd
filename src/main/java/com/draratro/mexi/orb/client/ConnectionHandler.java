package com.draratro.mexi.orb.client;

/**
 * Interface to receive connection events from OrbClient class.
 *
 */
public interface ConnectionHandler {

	/**
	 * Invoked when connection is got opened with server.
	 *
	 * @param client connected client
	 */
	public void onConnected(final OrbClient client);

	/**
	 * Invoked when connection is got closed.
	 *
	 * @param client disconnected client
	 */
	public void onDisconnected(final OrbClient client);
}
