package com.draratro.songpal.foundation.network;

/**
 * Classification of this IP address
 */
public enum AddressType {

    /**
     * Other addresses
     */
    OTHERS,

    /**
     * Private Address
     * <pre>
     *     A class 10.0.0.0	10.0.0.0 to 10.255.255.255
     *     B class 172.16.0.0	172.16.0.0 to 172.31.255.255
     *     C class 192.168.0.0	192.168.0.0 to 192.168.255.255
     * </pre>
     */
    PRIVATE,

    /**
     * Loopback Address
     * <pre>
     *     127.0.0.0 ~ 127.255.255.255
     * </pre>
     */
    LOOPBACK,

    /**
     * Link Local Address
     * <pre>
     *     169.254.xxx.xxx
     * </pre>
     */
    LINK_LOCAL,

    /**
     * Multicast Address
     * <pre>
     *     224.0.0.0 ~ 239.255.255.255
     * </pre>
     */
    MULTICAST,

    /**
     * (0.0.0.0)
     */
    ANY,

    /**
     * (255.255.255.255)
     */
    BROADCAST
}
