/*
 * Converts strings into log-ready forms: URL-encoded, URL-encoded and cut to a length,
 * DESede-encrypted as hex, or HMAC-SHA1 hashed as hex. The Cipher and Mac are built lazily on
 * first use and cached in volatile static fields. Both creation and every doFinal run under the
 * class lock, since one shared instance serves all threads. Failures are logged through DevLog and
 * mostly yield an empty string instead of an exception.
 */
package com.draratro.scalar.log.activitylog.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class LogStringConverter {
    private static final String tag = LogStringConverter.class.getSimpleName();
    /**
     * Fixed 8-byte HMAC-SHA1 key read by getMac.
     */
    private static final byte[] secretKeyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set after a successful setup; null means the cipher is not built yet or was dropped by
     * encrypt after an IndexOutOfBoundsException.
     */
    private static volatile Cipher cipherInstance = null;
    private static volatile Mac macInstance = null;

    /**
     * Logs only for null; both null and "" count as empty.
     */
    private static boolean isNullOrEmpty(String input) {
        if (input == null) {
            DevLog.error(tag, "String is Null");
            return true;
        } else if (input.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * URLEncoder with UTF-8 turns spaces into '+' and other unsafe characters into percent
     * escapes, so "a b&c" becomes "a+b%26c".
     */
    public static String encodeUrl(String input) {
        if (isNullOrEmpty(input)) {
            return "";
        }
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DevLog.logException(tag, e);
            return "";
        }
    }

    /**
     * maxByte is compared with the encoded output's char count. Because that output, ellipsis
     * included, is all ASCII, chars and UTF-8 bytes agree.
     */
    public static String encodeUrlTruncated(String input, int maxByte, String ellipsis) {
        if (isNullOrEmpty(input)) {
            return "";
        }
        return ExtendedURLEncoder.encode(input, "UTF-8", maxByte, ellipsis);
    }

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            DevLog.warn(tag, "Source byte array is null.");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 255 maps a negative byte into 0..255, and a single digit gets a leading
            // zero, so 0x0A gives "0a" and -1 gives "ff".
            String hex = Integer.toHexString(b & 255);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return new String(builder);
    }

    /**
     * Returns the shared cipher, building it on the first call. A failure at any step is logged,
     * nothing is cached and null is returned, so the next call tries again.
     */
    private static synchronized Cipher getCipher() {
        Cipher cipher = null;
        synchronized (LogStringConverter.class) {
            if (cipherInstance != null) {
                cipher = cipherInstance;
            } else {
                DevLog.info(tag, "getCiperInstance: sEncoder == null.");
                try {
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
                    try {
                        DESedeKeySpec keySpec = new DESedeKeySpec(getUtf8Bytes("DESEDE_KEY_PLACEHOLDER00"));
                        try {
                            SecretKey secret = keyFactory.generateSecret(keySpec);
                            try {
                                Cipher instance = Cipher.getInstance("DESede");
                                // The SecureRandom is seeded from SeedGenerator when 20 bytes were
                                // read; otherwise init uses the platform's default randomness.
                                byte[] randomSeed = SeedGenerator.readRandomSeed();
                                try {
                                    if (randomSeed == null) {
                                        DevLog.warn(tag, "getCipherInstance: seed = null");
                                        instance.init(Cipher.ENCRYPT_MODE, secret);
                                    } else {
                                        instance.init(Cipher.ENCRYPT_MODE, secret, new SecureRandom(randomSeed));
                                    }
                                    cipherInstance = instance;
                                    cipher = cipherInstance;
                                } catch (InvalidKeyException e) {
                                    DevLog.logException(tag, e);
                                }
                            } catch (NoSuchAlgorithmException e) {
                                DevLog.logException(tag, e);
                            } catch (NoSuchPaddingException e) {
                                DevLog.logException(tag, e);
                            }
                        } catch (InvalidKeySpecException e) {
                            DevLog.logException(tag, e);
                        }
                    } catch (InvalidKeyException e) {
                        DevLog.logException(tag, e);
                    }
                } catch (NoSuchAlgorithmException e) {
                    DevLog.logException(tag, e);
                }
            }
        }
        return cipher;
    }

    public static String encrypt(String input) {
        if (isNullOrEmpty(input)) {
            return "";
        }
        Cipher cipher = getCipher();
        if (cipher == null) {
            DevLog.error(tag, "toEncryptedText: encoder == null.");
            return "";
        }
        byte[] result = null;
        try {
            // Cipher objects are not thread-safe, so doFinal runs under the same lock as creation.
            // doFinal also resets the cipher to its initialized state for the next call.
            synchronized (LogStringConverter.class) {
                result = cipher.doFinal(getUtf8Bytes(input));
            }
        } catch (IllegalBlockSizeException e) {
            DevLog.logException(tag, e);
            return "";
        } catch (BadPaddingException e) {
            DevLog.logException(tag, e);
            return "";
        } catch (IndexOutOfBoundsException e) {
            DevLog.error(tag, "toEncryptedText: Caught IndexOutOfBoundsException. Discard current cipher.");
            synchronized (LogStringConverter.class) {
                cipherInstance = null;
            }
            return "";
        }
        return bytesToHex(result);
    }

    /**
     * Uses the same lazy, retry-on-failure caching as getCipher, for an HMAC-SHA1 Mac.
     */
    private static synchronized Mac getMac() {
        Mac mac = null;
        synchronized (LogStringConverter.class) {
            if (macInstance != null) {
                mac = macInstance;
            } else {
                DevLog.info(tag, "getMacInstance: sMac == null.");
                try {
                    SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "HmacSHA1");
                    try {
                        Mac instance = Mac.getInstance("HmacSHA1");
                        try {
                            instance.init(key);
                            macInstance = instance;
                            mac = macInstance;
                        } catch (InvalidKeyException e) {
                            DevLog.logException(tag, e);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        DevLog.logException(tag, e);
                    }
                } catch (IllegalArgumentException e) {
                    DevLog.logException(tag, e);
                }
            }
        }
        return mac;
    }

    /**
     * Formats each byte as two upper-case hex digits and then lowercases everything, so the 20
     * HMAC-SHA1 bytes give 40 characters and -1 becomes "FF", then "ff". A null Mac or null input
     * raises a NullPointerException that is caught, leaving sha1 empty so the result is an empty
     * string.
     */
    public static String hmacSha1Hex(String input) {
        byte[] sha1 = getUtf8Bytes("");
        Mac mac = getMac();
        try {
            synchronized (LogStringConverter.class) {
                sha1 = mac.doFinal(getUtf8Bytes(input));
            }
        } catch (IllegalStateException e) {
            DevLog.logException(tag, e);
        } catch (NullPointerException e) {
            DevLog.logException(tag, e);
        }
        StringBuilder hexSha1 = new StringBuilder();
        for (int itr = 0; itr < sha1.length; itr++) {
            hexSha1.append(String.format("%1$02X", Byte.valueOf(sha1[itr])));
        }
        return hexSha1.toString().toLowerCase();
    }

    /**
     * Returns null only if UTF-8 is unsupported, yet every Java platform is required to support
     * it.
     */
    public static byte[] getUtf8Bytes(String input) {
        try {
            return input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            DevLog.logException(tag, e);
            return null;
        }
    }
}
