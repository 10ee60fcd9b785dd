/*
 * Event pairing a protocol with an error message; subscribers see the protocol only in its string
 * form.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.foundation.j2objc.Protocol;

public class ProtocolErrorEvent {
    public ProtocolErrorEvent(final Protocol protocol, final String message) {
        this.protocol = protocol;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getProtocolName() {
        // Calls toString on the stored protocol, so an event built with a null protocol throws
        // here rather than at construction.
        return protocol.toString();
    }

    private final Protocol protocol;
    private final String message;
}
