/*
 * Encrypts form query strings with one RSA public key, shared through a lazily built singleton.
 * getInstance creates the instance under the class lock and loads the key from
 * BivlEncryptorKeyGetter once. encryptForm then writes a hex header and splits the UTF-8 bytes
 * into 200-byte blocks; each block is encrypted with RSA-OAEP, Base64-encoded and appended as a
 * numbered p parameter.
 */
package com.draratro.songpal.upnp.bivl;

import android.util.Base64;

import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BivlEncryptor {
    private static final String LOG_TAG = BivlEncryptor.class.getSimpleName();

    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private PublicKey publicKey;

    private BivlEncryptor() {
    }

    private static BivlEncryptor instance;

    /**
     * A failure in any step is logged and yields an empty array, so that block appears as an empty
     * Base64 value rather than as an exception.
     */
    private byte[] encrypt(byte[] src, int start, int len) {
        byte[] bytes = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            bytes = cipher.doFinal(src, start, len);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException ie) {
            SpLog.logException(LOG_TAG, ie);
        }
        return bytes;
    }

    private String formatHeader(int key, int len) {
        // Gives eight hex digits: version 1, then the key index, then the length; for example, key
        // 3 and length 45 give 0103002d. The widths are minimums, so a length over 0xffff makes
        // the header longer.
        return String.format("%02x%02x%04x", 1, key, len);
    }

    public static BivlEncryptor getInstance() {
        synchronized (BivlEncryptor.class) {
            if (instance == null) {
                instance = new BivlEncryptor();
                byte[] publicKey = BivlEncryptorKeyGetter.getPublicKey();
                instance.initPublicKey(publicKey);
            }
            return instance;
        }
    }

    public String encryptForm(int index, String formData) {
        StringBuffer sb = new StringBuffer();
        sb.append(formatHeader(index, formData.length()));
        final int blockSize = 200;
        byte[] bytes = Utf8.encode(formData);
        // For 450 bytes this is ceil(2.25) = 3 blocks of 200, 200 and 50 bytes; empty data gives
        // zero blocks, so the result is only the header.
        int blockCount = (int) Math.ceil(bytes.length / (double) blockSize);
        for (int i = 0; i < blockCount; i++) {
            sb.append("&p" + (i + 1) + "=");
            int len = (i == (blockCount - 1)) ? (bytes.length - i * blockSize) : blockSize;
            byte[] encyptedBytes = encrypt(bytes, i * blockSize, len);
            // Base64.DEFAULT inserts line breaks, including a trailing newline, into each encoded
            // block.
            sb.append(Base64.encodeToString(encyptedBytes, Base64.DEFAULT));
        }

        SpLog.debug(LOG_TAG, "version: " + index);
        SpLog.debug(LOG_TAG, "result: " + sb.toString());
        return sb.toString();
    }

    public boolean initPublicKey(byte[] encodedKey) {
        boolean result = true;
        KeyFactory keyFactory = null;
        X509EncodedKeySpec ks = new X509EncodedKeySpec(encodedKey);

        try {
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(ks);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ie) {
            result = false;
            SpLog.error(LOG_TAG, "Failed initilaize Encrypt key");
            SpLog.logException(LOG_TAG, ie);
        }
        return result;
    }
}
