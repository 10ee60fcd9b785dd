/*
 * Carries the reason a speech recognition session was cancelled, as a CancelCause fixed at
 * construction.
 */
package com.draratro.songpal.app.controller.speechrecognition;

public class SpeechRecognitionCancelEvent {
    public enum CancelCause {
        CANCEL_COMMAND_RECEIVED,
        CANCEL_FROM_UI,
        FUNCTION_CHANGED,
        PHONE_INCOMING
    }
    private final CancelCause cause;

    public SpeechRecognitionCancelEvent(CancelCause cause) {
        this.cause = cause;
    }

    public CancelCause getCause() {
        return cause;
    }
}
