package com.draratro.songpal.foundation.network;

/**
 * Irregular IP address
 */
public class IPAddressFormatException extends Exception {
}
