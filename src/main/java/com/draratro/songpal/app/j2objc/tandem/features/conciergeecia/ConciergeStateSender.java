/*
 * Contract for sending concierge state and reading its state text and name.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia;

public interface ConciergeStateSender {

    void sendState();

    String getStateText();

    String getName();
}
