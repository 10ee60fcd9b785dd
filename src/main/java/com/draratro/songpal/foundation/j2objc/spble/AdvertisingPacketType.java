/*
 * Two advertising packet kinds, CLASSIC and LE, with no behaviour.
 */
package com.draratro.songpal.foundation.j2objc.spble;

public enum AdvertisingPacketType {
    CLASSIC, LE
}
