package com.draratro.songpal.app.j2objc.tandem.features.poweroff;

/**
 * Do-nothing PowerOffStateSender whose start and sendPowerOff return immediately.
 */
public class NullPowerOffStateSender implements PowerOffStateSender {

    @Override
    public void start() {
    }

    @Override
    public void sendPowerOff() {
    }
}
