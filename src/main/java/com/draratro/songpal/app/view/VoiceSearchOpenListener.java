/*
 * Callback whose single method, onVoiceSearchOpen, runs when voice search opens.
 */
package com.draratro.songpal.app.view;

public interface VoiceSearchOpenListener {
    void onVoiceSearchOpen();
}
