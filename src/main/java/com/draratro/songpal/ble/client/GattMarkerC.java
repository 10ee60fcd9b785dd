/*
 * Declares an empty final class with no fields or methods.
 */
package com.draratro.songpal.ble.client;

public final class GattMarkerC {
}
