/*
 * Empty class with no data, so only its type carries meaning.
 */
package com.draratro.songpal.app.eventbus.event;

public class LPFullPlayerCloseEvent {
}
