package com.draratro.mexi.orb.client;

/**
 * Enum class of connection state.
 *
 */
public enum ConnectionState {
	/**
	 * Only OPENED counts as opened; OPENING and CLOSING report false.
	 */
	CLOSED			(false),
	OPENING			(false),
	OPENED			(true),
	CLOSING			(false);

	//

	private final boolean opened;

	ConnectionState(boolean opened) {
		this.opened = opened;
	}

	/**
	 * Predicates whether this transport is opened.
	 *
	 * @return true if connection has been established with peer
	 */
	public boolean isOpened(){
		return opened;
	}
}
