/*
 * Parses a device type string into a known DeviceClass and a version number, keeping the original
 * string for equality and hashing.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents Device type declared in DeviceDescription.
 * Supports "urn:schemas-upnp-org:device:deviceType:v"
 * and "urn:domain-name:device:deviceType:v" style.
 */
public class DeviceType {
    public static enum DeviceClass {
        MEDIA_RENDERER("urn:schemas-upnp-org:device:MediaRenderer"),
        MEDIA_SERVER("urn:schemas-upnp-org:device:MediaServer"),
        BASIC("urn:schemas-upnp-org:device:Basic"),
        WFA_DEVICE("urn:schemas-wifialliance-org:device:WFADevice"),
        INTERNET_GATEWAY_DEVICE("urn:schemas-upnp-org:device:InternetGatewayDevice"),
        UNKNOWN("");

        private String urn;

        DeviceClass(String urn) {
            this.urn = urn;
        }

        /**
         * Exact match against each constant's URN, which carries no version; anything else,
         * including null, gives UNKNOWN.
         */
        public static DeviceClass fromUrn(String urn) {
            for (DeviceClass type : values()) {
                if (type.urn.equals(urn)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public String getUrn() {
            return urn;
        }
    }

    /**
     * The greedy first group takes everything up to the last colon that is followed only by digits
     * to the end.
     */
    private static Pattern TYPE_PATTERN = Pattern.compile("(.+):(\\d+)");

    public final DeviceClass deviceClass;

    public final int version;

    private final String typeString;

    /**
     * Creates instance
     *
     * @param typeString "urn:schemas-upnp-org:device:deviceType:v" or/and
     *                   "urn:domain-name:device:deviceType:v" string
     */
    public DeviceType(String typeString) {
        if (TextUtils.isEmpty(typeString)) {
            throw new IllegalArgumentException("Null DeviceType: " + typeString);
        }
        this.typeString = typeString;
        // "urn:schemas-upnp-org:device:MediaRenderer:1" yields group one
        // "urn:schemas-upnp-org:device:MediaRenderer" and group two "1", so MEDIA_RENDERER version
        // 1; a string without a trailing colon and digits gives UNKNOWN and version 0.
        Matcher m = TYPE_PATTERN.matcher(typeString);
        if (!m.matches()) {
            this.deviceClass = DeviceClass.UNKNOWN;
            this.version = 0;
        } else {
            this.deviceClass = DeviceClass.fromUrn(m.group(1));
            this.version = TextUtils.parseInt(m.group(2));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DeviceType)) {
            return false;
        }
        // Compares the other object's toString, which for a known class is rebuilt from URN and
        // version, against this object's raw typeString.
        String objString = obj.toString();
        return objString != null && objString.equals(typeString);
    }

    @Override
    public int hashCode() {
        return typeString == null ? 0 : typeString.hashCode();
    }

    @Override
    public String toString() {
        // Unknown classes print the original string, so nothing in it is lost.
        if (deviceClass == null || deviceClass == DeviceClass.UNKNOWN) {
            return typeString;
        } else {
            return deviceClass.getUrn() + ":" + version;
        }
    }
}
