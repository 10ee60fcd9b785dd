/*
 * Parses a service type string into a known ServiceClass and version, keeping the raw string for
 * equality and hashing; DescriptionContent.findService matches services on the parsed class.
 */
package com.draratro.songpal.upnp.device;

import com.draratro.songpal.util.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents Service type declared in a description.
 */
public class ServiceType {
    public enum ServiceClass {
        AVTRANSPORT("urn:schemas-upnp-org:service:AVTransport"),
        RENDERING_CONGROL("urn:schemas-upnp-org:service:RenderingControl"),
        CONTENT_DIRECTORY("urn:schemas-upnp-org:service:ContentDirectory"),
        CONNECTION_MANAGER("urn:schemas-upnp-org:service:ConnectionManager"),
        DIAL("urn:dial-multiscreen-org:service:dial"),
        GROUP("urn:schemas-sony-com:service:Group"),
        MULTI_CHANNEL("urn:schemas-sony-com:service:MultiChannel"),
        TANDEM("urn:schemas-sony-com:service:X_Tandem"),
        CIS("urn:schemas-sony-com:service:X_CIS"),
        SCALAR("urn:schemas-sony-com:service:ScalarWebAPI"),
        IRCC("urn:schemas-sony-com:service:IRCC"),
        UNKNOWN("");

        private String urn;

        ServiceClass(String urn) {
            this.urn = urn;
        }

        /**
         * Exact match on the URN without its version; an unlisted URN or null gives UNKNOWN.
         */
        public static ServiceClass fromUrn(String urn) {
            for (ServiceClass type : values()) {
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
     * Greedy group one ends at the last colon that is followed only by digits to the end.
     */
    private static Pattern TYPE_PATTERN = Pattern.compile("(.+):(\\d+)");

    public final ServiceClass serviceClass;

    public final int version;

    private final String typeString;

    /**
     * Creates instance
     *
     * @param typeString "urn:schemas-upnp-org:service:serviceType:v" or/and
     *                   "urn:domain-name:service:serviceType:v" string
     */
    public ServiceType(String typeString) {
        // Only null is rejected; an empty string fails the pattern and becomes UNKNOWN with
        // version 0.
        if (typeString == null) {
            throw new IllegalArgumentException("ServiceType is null");
        }
        this.typeString = typeString;
        // For "urn:schemas-upnp-org:service:ContentDirectory:1" group one is
        // "urn:schemas-upnp-org:service:ContentDirectory", giving CONTENT_DIRECTORY with version
        // 1; an unlisted URN that still ends in digits keeps its version but gets class UNKNOWN.
        Matcher m = TYPE_PATTERN.matcher(typeString);
        if (!m.matches()) {
            this.serviceClass = ServiceClass.UNKNOWN;
            this.version = 0;
        } else {
            this.serviceClass = ServiceClass.fromUrn(m.group(1));
            this.version = TextUtils.parseInt(m.group(2));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ServiceType)) {
            return false;
        }
        // Compares the other object's printed form with this object's raw string.
        String objString = obj.toString();
        return objString != null && objString.equals(typeString);
    }

    @Override
    public int hashCode() {
        return typeString == null ? 0 : typeString.hashCode();
    }

    @Override
    public String toString() {
        // Known classes print as URN plus version; unknown ones print the string they were built
        // from.
        if (serviceClass == null || serviceClass == ServiceClass.UNKNOWN) {
            return typeString;
        } else {
            return serviceClass.getUrn() + ":" + version;
        }
    }
}
