/*
 * Used by StateSenderHolderMc when ECIA_BT is unsupported; its sendState does nothing.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia;

public class NullEciaBtStateSender implements EciaBtStateSender {
    @Override
    public void sendState() {

    }
}
