/*
 * Builds a device finder with a no-op emitter and, with no network interface configured, checks
 * that its search sockets are keyed by the single name "SystemDefaultNIF".
 */
package com.draratro.scalar.webapi.lib.devicefinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Set;

/**
 * The sockets the finder opens.
 */
public class SsdpIOTest {

    @Test
    public void withNoInterfaceSetTheSystemDefaultOneIsUsed() {
        UpnpDeviceFinderCore finder = new UpnpDeviceFinderCore(new EventEmitter() {
            @Override public void onDeviceDiscovered(DeviceInfo device) { }
            @Override public void onDeviceLost(String id) { }
            @Override public void onSocketFailure(String id) { }
        });
        try {
            // Comparing the whole key set also proves that no other socket was opened.
            assertEquals(Set.of("SystemDefaultNIF"), finder.ssdpIO.searchSockets.keySet());
        } finally {
            finder.release();
        }
    }
}
