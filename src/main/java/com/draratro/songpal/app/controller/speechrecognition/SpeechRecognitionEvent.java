/*
 * Lists the events delivered through SpeechRecognitionListener.onEvent during recognition.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public enum  SpeechRecognitionEvent {
    START,
    RMS_UPDATE,
    SUCCESS,
    FIND_CALL_FUNCTION,
    CANCELED
}
