/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package com.draratro.songpal.app.controller.player;

public final class PlayerSlotC {
}
