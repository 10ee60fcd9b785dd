/*
 * Callback pair through which a client reports connection open and close.
 */
package com.draratro.mexi.orb.client;

interface InternalConnectionHandler {
    void onOpen();
    void onClose();
}
