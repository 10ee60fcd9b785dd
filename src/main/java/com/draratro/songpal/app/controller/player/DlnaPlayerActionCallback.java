/*
 * Receives either an integer result or an error from a renderer action.
 */
package com.draratro.songpal.app.controller.player;

public interface DlnaPlayerActionCallback {
	void onResult(int result);
	void onError();
}
