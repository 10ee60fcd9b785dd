/*
 * Computes message digests as lowercase hex strings with java.security.MessageDigest, either over
 * a whole InputStream or incrementally. Each instance lazily holds one MessageDigest for its
 * algorithm name. getHashvalue(InputStream) creates or resets that digest, while the incremental
 * path needs init before update and digest. Because MessageDigest.digest resets its state, the
 * next round starts fresh. Failures are logged and reported as null or false rather than thrown.
 */
package com.draratro.csx.enclave.security;

import com.draratro.csx.enclave.common.CommonLog;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Keep
public class MessageDigestKernel {
    private static final String sourceFileName = MessageDigestKernel.class.getSimpleName() + ".java";
    private final String algorithm;
    /**
     * Set by init or the first getHashvalue call; stays null if the algorithm name is unknown.
     */
    private MessageDigest messageDigest = null;
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Hashes the whole stream with a new instance for the given algorithm.
     */
    @Keep
    public static String getHashvalue(String algorithm, InputStream src) {
        // A fresh instance per call means no digest state carries over between calls.
        return new MessageDigestKernel(algorithm).getHashvalue(src);
    }

    @Keep
    public String getHashvalue(InputStream src) {
        byte[] buffer = new byte[256];
        int nRead = 0;
        int read_size = 0;

        if (src == null) {
            CommonLog.error(sourceFileName, "getHashvalue() parameter null");
            return null;
        }
        try {
            if (messageDigest == null) {
                if (algorithm == null) {
                    CommonLog.error(sourceFileName, "getHashvalue() algorithm null");
                    return null;
                }
                messageDigest = MessageDigest.getInstance(algorithm);
            } else {
                // reuse the existing instance
                messageDigest.reset();
            }
            // Reads 256-byte chunks and stops at the first read that returns 0 or less.
            for (nRead = src.read(buffer); nRead > 0; nRead = src.read(buffer)) {
                messageDigest.update(buffer, 0, nRead);
                read_size += nRead;
            }
            // An empty stream yields null instead of the digest of zero bytes, and the reset
            // leaves the instance ready for reuse.
            if (read_size <= 0) {
                messageDigest.reset();
                return null;
            }
            // toHexString
            return toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException ex) {
            CommonLog.error(sourceFileName, ex.toString());
        } catch (IOException e) {
            CommonLog.error(sourceFileName, e.toString());
        }
        return null;
    }

    @Keep
    public MessageDigestKernel(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Converts byte array into string expressing in hex with each byte as two characters.
     *
     * @param bin byte data
     * @return string expression
     */
    private String toHexString(byte[] bin) {
        if (bin == null) {
            CommonLog.error(sourceFileName, "binToHexString() parameter null");
            return null;
        }
        char[] hex = new char[bin.length * 2];
        for (int i = 0; i < bin.length; ++i) {
            // High nibble first, so byte 0xA7 becomes 'a' then '7'; the 0xff mask keeps negative
            // bytes from sign-extending before the shift.
            hex[2 * i] = HEX_DIGITS[(bin[i] & 0xff) >>> 4];
            hex[2 * i + 1] = HEX_DIGITS[bin[i] & 0x0f];
        }
        return new String(hex);
    }

    // the following methods allow incremental hashing with a reused instance.
    /**
     * return values are the same as getHashvalue.
     */
    @Keep
    public String digest() {
        // getHashvalue also creates messageDigest, so digest works after it as well as after init.
        if (messageDigest == null) {
            CommonLog.error(sourceFileName, "digest() not initialized");
            return null;
        }
        return toHexString(messageDigest.digest());
    }

    @Keep
    public void init() {
        // Repeated calls keep already accumulated data; use reset to clear it.
        if (messageDigest != null) {
            CommonLog.warn(sourceFileName, "init() initialized already");
            return;
        }
        if (algorithm == null) {
            CommonLog.error(sourceFileName, "init() algorithm null");
            return;
        }
        try {
            // On an unknown name messageDigest stays null, and later update, reset and digest
            // calls report not initialized.
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException eNoSuchalgorithm) {
            CommonLog.error(sourceFileName, eNoSuchalgorithm.toString());
        }
    }

    @Keep
    public void reset() {
        if (messageDigest == null) {
            CommonLog.error(sourceFileName, "reset() not initialized");
            return;
        }
        messageDigest.reset();
        return;
    }

    @Keep
    public boolean update(byte[] src) {
        if (src == null) {
            CommonLog.error(sourceFileName, "update() parameter null");
            return false;
        }
        if (messageDigest == null ) {
            CommonLog.error(sourceFileName, "update() not initialized");
            return false;
        }
        // method's return type void
        messageDigest.update(src);
        // true only confirms the bytes were absorbed; digest produces the hex result.
        return true;
    }
}
