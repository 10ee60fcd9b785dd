/*
 * Computes SHA-256 digests of strings or byte arrays, as raw bytes or as hex text. Strings are
 * UTF-8 encoded first, and the hex variants pass the raw digest to HexUtil. A failed algorithm
 * lookup is logged and yields null, and the hex methods return null in that case too.
 */
package com.draratro.csx.quiver.core.messagedigest;

import com.draratro.csx.quiver.core.common.logging.CoreLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static final String logTag = "DigestUtil";

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return HexUtil.toHexString(bytes);
    }

    /**
     * UTF-8 encoding fixes the bytes regardless of the platform's default charset, so the same
     * text always gives the same hash.
     */
    private static byte[] digestString(String text, String algorithm) {
        return digest(text.getBytes(StandardCharsets.UTF_8), algorithm);
    }

    private static byte[] digest(byte[] content, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            return messageDigest.digest(content);
        } catch (NoSuchAlgorithmException e) {
            CoreLogger.getInstance().error(logTag, "MessageDigest error: %s", e.toString());
            return null;
        }
    }

    public static byte[] sha256OfString(String text) {
        return digestString(text, "SHA-256");
    }

    public static byte[] sha256OfBytes(byte[] bytes) {
        return digest(bytes, "SHA-256");
    }

    public static String sha256HexOfString(String text) {
        return toHex(sha256OfString(text));
    }

    public static String sha256HexOfBytes(byte[] bytes) {
        return toHex(sha256OfBytes(bytes));
    }
}
