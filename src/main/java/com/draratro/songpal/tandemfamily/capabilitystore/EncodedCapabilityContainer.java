/*
 * Mutable holder that pairs a capability counter with its encoded capability string.
 */
package com.draratro.songpal.tandemfamily.capabilitystore;

public final class EncodedCapabilityContainer {
    public int counter;
    public String capabilities;

    public EncodedCapabilityContainer(int counter, String capabilities) {
        this.counter = counter;
        this.capabilities = capabilities;
    }
}
