/*
 * Empty final class with no members; it has no state and no behaviour.
 */
package com.draratro.songpal.app.debug;

public final class DebugSettings {
}
