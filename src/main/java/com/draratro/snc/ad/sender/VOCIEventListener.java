package com.draratro.snc.ad.sender;

import com.draratro.snc.ad.exception.VOCIError;

import java.util.List;
import java.util.Map;

/**
 * Listener for sending a VOCIEvent. Every callback carries the event itself, so one listener can
 * tell several transmissions apart.
 */
public interface VOCIEventListener {
    /**
     * Callback for event transmission completion.
     *
     * @param event VOCIEvent
     */
     void onFinish(final VOCIEvent event);

    /**
     * Callback at event transmission error.
     *
     * @param event     VOCIEvent
     * @param error     VOCIError
     */
     void onError(final VOCIEvent event, final VOCIError error);

    /**
     * HTTP header receipt completion callback
     * @param event         VOCIEvent
     * @param headers       Map of headers
     */
     void onHeadersReceived(final VOCIEvent event, final Map<String, ? extends List<String>> headers);
}
