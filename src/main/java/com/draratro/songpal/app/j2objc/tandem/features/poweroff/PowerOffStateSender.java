/*
 * Contract for a start step plus a power-off request.
 */
package com.draratro.songpal.app.j2objc.tandem.features.poweroff;

public interface PowerOffStateSender {

    void start();

    /**
     * power off
     */
    void sendPowerOff();
}
