/*
 * Package-private interface with no methods; GattRssiNearbyChecker takes an instance and passes it
 * to its timer task.
 */
package com.draratro.songpal.ble.logic;

interface GattRssiReader {
}
