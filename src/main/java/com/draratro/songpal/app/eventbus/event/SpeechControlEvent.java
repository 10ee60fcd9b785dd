/*
 * Event carrying one of three navigation operations, enter, next or previous, fixed at
 * construction.
 */
package com.draratro.songpal.app.eventbus.event;

public class SpeechControlEvent {

    public SpeechControlEvent(final Operation operation) {
        this.operation = operation;
    }

    public enum Operation {
        ENTER,
        NEXT,
        PREVIOUS
    }

    private final Operation operation;
}
