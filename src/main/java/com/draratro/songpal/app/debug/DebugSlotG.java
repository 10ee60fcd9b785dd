/*
 * Empty final class; it has no fields, methods or declared constructor.
 */
package com.draratro.songpal.app.debug;

public final class DebugSlotG {
}
