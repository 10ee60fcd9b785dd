/*
 * Client type for Service.UNDEFINED; Service.createClient builds none, and the protected
 * constructor passes null URI and session.
 */
package com.draratro.songpal.scalar;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;

import java.net.URI;

/**
 * Stub implementation of undefined client
 */
public class UndefinedClient extends OrbClient {
    protected UndefinedClient() {
        super((URI) null, (SessionContext) null);
    }
}
