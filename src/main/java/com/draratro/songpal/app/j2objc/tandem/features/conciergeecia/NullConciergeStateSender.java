/*
 * Used by StateSenderHolderMc when CONCIERGE is unsupported: sendState does nothing, and
 * getStateText and getName both return null, so callers must allow for null.
 */
package com.draratro.songpal.app.j2objc.tandem.features.conciergeecia;

public class NullConciergeStateSender implements ConciergeStateSender {
    @Override
    public void sendState() {

    }

    @Override
    public String getStateText() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
