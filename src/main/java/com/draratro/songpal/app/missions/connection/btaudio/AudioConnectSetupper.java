/*
 * Switches a device to its Bluetooth audio input, given a URI and function id.
 */
package com.draratro.songpal.app.missions.connection.btaudio;

public interface AudioConnectSetupper {
    void setup(String uri, int id);
}
