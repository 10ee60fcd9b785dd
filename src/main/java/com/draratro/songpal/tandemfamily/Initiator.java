/*
 * Factory that supplies service and remote UUIDs and builds an entry point from host, port,
 * session, handler and thread abstraction.
 */
package com.draratro.songpal.tandemfamily;

import com.draratro.songpal.util.ThreadAbstraction;

import java.util.UUID;

public interface Initiator<T extends EntryPoint> {
    UUID getServiceUuid();

    UUID getRemoteUuid();

    T createEntryPoint(String host, String port, Session session, SessionHandler<T> sessionHandler, ThreadAbstraction threadAbstraction);
}
