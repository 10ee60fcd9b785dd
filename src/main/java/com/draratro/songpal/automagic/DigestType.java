package com.draratro.songpal.automagic;

/**
 * Digest algorithm named by the information file for its body and for each binary.
 */
public enum DigestType {
    NONE(null),
    MD5("MD5"),
    SHA1("SHA-1");

    private final String algorithm;

    DigestType(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The java.security.MessageDigest name; null for NONE.
     */
    String getAlgorithm() {
        return algorithm;
    }

    /**
     * Reads the DigestType attribute ("MD5", "SHA1", "NONE"); an absent or unknown name gives null.
     */
    static DigestType fromAttribute(String name) {
        if (name == null) {
            return null;
        }
        for (DigestType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
