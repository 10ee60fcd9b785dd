/*
 * Event carrying a FoundationService reference; getService returns exactly the instance given to
 * the constructor.
 */
package com.draratro.songpal.app.eventbus.event;

import com.draratro.songpal.app.FoundationService;

public class FoundationServiceConnectionEvent {
    private final FoundationService service;

    public FoundationServiceConnectionEvent(FoundationService service) {
        this.service = service;
    }

    public FoundationService getService() {
        return service;
    }
}
