/*
 * Marker event with no state; posting it is the whole signal.
 */
package com.draratro.songpal.app.eventbus.event;

public class ReceiveTandemLauncherOffEvent {
}
