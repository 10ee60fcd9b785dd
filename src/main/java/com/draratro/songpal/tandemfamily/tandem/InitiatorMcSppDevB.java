package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.Initiator;
import com.draratro.songpal.tandemfamily.Session;
import com.draratro.songpal.tandemfamily.SessionHandler;
import com.draratro.songpal.tandemfamily.SppConnectionContract;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.UUID;

/**
 * Initiator for Tandem over SPP, using the DEV_B service and remote UUIDs from
 * SppConnectionContract.
 */
public class InitiatorMcSppDevB implements Initiator<Tandem> {

    @Override
    public UUID getServiceUuid() {
        return SppConnectionContract.Tandem.SPEC.getUuid();
    }

    @Override
    public UUID getRemoteUuid() {
        return SppConnectionContract.Tandem.PRIMARY_SPEC.getServiceUuid();
    }

    /**
     * serialNumber and modelName (the remote's address and Bluetooth name, also kept as its BD
     * address, with the BLE hash it gives, and model series) are stored on the capability before
     * the caller receives the entry point. Later values come from copyFrom, which does not
     * overwrite them.
     */
    @Override
    public Tandem createEntryPoint(String serialNumber, String modelName, Session session, SessionHandler<Tandem> sessionHandler, ThreadAbstraction thread) {
        final Tandem entryPoint = new Tandem(Transport.SPP, session, sessionHandler);
        entryPoint.getCapability().serialNumber = serialNumber;
        entryPoint.getCapability().bdAddress = serialNumber;
        entryPoint.getCapability().bleHash = Capability.bleHashOf(serialNumber);
        entryPoint.getCapability().modelName = modelName;
        entryPoint.getCapability().modelSeries = modelName;
        return entryPoint;
    }

}
