/*
 * Event carrying one of the four cancel causes declared below, chosen by the sender when it builds
 * the event.
 */
package com.draratro.songpal.app.eventbus.event;

public class ReadingCancelEvent {

    public ReadingCancelEvent(CancelCause cause) {
        this.cause = cause;
    }

    public enum CancelCause {
        CANCEL_COMMAND_RECEIVED,
        CANCEL_FROM_UI,
        PHONE_INCOMING,
        FUNCTION_CHANGED,
    }

    private CancelCause cause;
}
