/*
 * Immutable event giving a connected or disconnected state together with a device name. Both
 * values are set once in the constructor.
 */
package com.draratro.songpal.app.eventbus.event;

public class A2dpConnectionChangeEvent {

    private final State state;
    private final String deviceName;

    public A2dpConnectionChangeEvent(State state, String deviceName) {
        this.state = state;
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public State getState() {
        return state;
    }

    /**
     * Connection or Disconnection state.
     */
    public enum State {
        CONNECTED,
        DISCONNECTED,
    }

}
