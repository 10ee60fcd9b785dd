package com.draratro.songpal.upnp.client;

import com.draratro.songpal.upnp.gena.GenaEvent;

/**
 * Listener receiving events from a service.
 */
public interface EventListener {
    /**
     * Called once for each GENA event delivered to the client this listener was registered on.
     */
    void onEvent(GenaEvent aGenaEvent);
}
