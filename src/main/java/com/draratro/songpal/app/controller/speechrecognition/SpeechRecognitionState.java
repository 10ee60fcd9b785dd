/*
 * Lists the states reported through SpeechRecognitionListener.onStateChanged.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public enum  SpeechRecognitionState {
    IDLE,
    READY,
    RECOGNIZING,
    MATCHING
}
