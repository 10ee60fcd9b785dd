/*
 * Supplies the UUIDs and the entry-point factory for an initiator whose entry point is an Mc. The
 * local service UUID comes from the Tandem spec and the remote one from the secondary spec's
 * service UUID.
 */
package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.Initiator;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.SppConnectionContract;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.UUID;

public class InitiatorMcSppDevBV2 implements Initiator<Mc> {

    @Override
    public UUID getServiceUuid() {
        return SppConnectionContract.Tandem.SPEC.getUuid();
    }

    @Override
    public UUID getRemoteUuid() {
        return SppConnectionContract.Tandem.SECONDARY_SPEC.getServiceUuid();
    }

    @Override
    public Mc createEntryPoint(
            String address, String name, Session session,
            SessionHandler<Mc> sessionHandler, ThreadAbstraction thread) {
        // Each call builds a new SPP-based Mc bound to the given session, address and handler.
        return Mc.createSpp(session, address, sessionHandler);
    }
}
