/*
 * Contract with a single call that sends the ECIA BT state.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia;

public interface EciaBtStateSender {
    void sendState();
}
