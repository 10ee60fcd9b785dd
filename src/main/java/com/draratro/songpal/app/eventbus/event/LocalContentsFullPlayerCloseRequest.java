/*
 * Empty class with no fields or methods; only its type has meaning.
 */
package com.draratro.songpal.app.eventbus.event;

public class LocalContentsFullPlayerCloseRequest {
}
