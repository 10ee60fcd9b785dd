/*
 * Empty class with no fields or methods; its type alone is the message.
 */
package com.draratro.songpal.app.eventbus.event;

public class LocalContentsFullPlayerClosedEvent {
}
