package com.draratro.songpal.util;

import java.util.regex.Pattern;

/**
 * Checks the text form of a Bluetooth device address.
 */
public final class AddressChecker {

    private static final Pattern BD_ADDRESS = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");

    private AddressChecker() {
    }

    /**
     * @return true for six colon-separated hex pairs, "00:11:22:AA:BB:CC".
     */
    public static boolean isValid(String address) {
        return address != null && BD_ADDRESS.matcher(address).matches();
    }
}
