/*
 * Lists the two modes a speech recognition session can run in.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public enum  SpeechRecognitionMode {
    ACTIVATION,
    VOICE_SEARCH
}
