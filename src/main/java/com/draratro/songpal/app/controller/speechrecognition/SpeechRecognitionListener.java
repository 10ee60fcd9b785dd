/*
 * Callbacks through which a recognition session reports type changes, events, state transitions
 * and errors.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public interface SpeechRecognitionListener {
    void onTypeChanged(SpeechRecognitionType type);
    void onEvent(SpeechRecognitionEvent event);
    void onStateChanged(SpeechRecognitionState state);
    void onError(SpeechRecognitionError error);
}
