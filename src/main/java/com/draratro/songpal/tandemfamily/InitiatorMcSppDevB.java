/*
 * Creates Tandem entry points for a serial-port (SPP) connection, writing the given device id and
 * name into each one's device info. It reports the Tandem service UUID taken from
 * SppConnectionContract.
 */
package com.draratro.songpal.tandemfamily;

import com.draratro.songpal.tandemfamily.tandem.Tandem;

import java.util.UUID;

public class InitiatorMcSppDevB implements Initiator {
    @Override
    public EntryPoint createEntryPoint(String id, String name,
                                       Session session, SessionHandler sessionHandler) {
        // The untyped session handler is passed on to createTandem unchanged.
        return createTandem(id, name, session, sessionHandler);
    }

    @Override
    public UUID getServiceUuid() {
        return SppConnectionContract.Tandem.SERVICE.getUuid();
    }

    public Tandem createTandem(String id, String name,
                               Session session,
                               SessionHandler<Tandem> sessionHandler) {
        // The transport is SPP for every entry point this initiator creates.
        Tandem tandem = new Tandem(Transport.SPP, session, sessionHandler);
        tandem.getDeviceInfo().deviceId = id;
        tandem.getDeviceInfo().deviceName = name;
        return tandem;
    }
}
