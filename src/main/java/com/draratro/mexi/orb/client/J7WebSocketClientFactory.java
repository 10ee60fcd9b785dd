/*
 * Jetty websocket client factory whose createClient returns J7WebSocketClientCore instances tied
 * to this factory and the given RawConnectionExposure.
 */
package com.draratro.mexi.orb.client;

import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

class J7WebSocketClientFactory extends WebSocketClientFactory {
    J7WebSocketClientFactory() {
        // no additional operations
    }

    WebSocketClient createClient(RawConnectionExposure rawConnectionExposure) {
        return new J7WebSocketClientCore(this, rawConnectionExposure);
    }
}
