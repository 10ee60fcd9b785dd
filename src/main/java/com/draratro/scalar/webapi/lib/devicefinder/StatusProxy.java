/*
 * Receives alive and byebye results from the SSDP layer for caching.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

interface StatusProxy {
    void deviceAlive(DeviceInfo info, int maxAge, String data);
    void deviceLost(String uuid, String data);
}
