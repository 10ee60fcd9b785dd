package com.draratro.songpal.automagic;

import com.draratro.songpal.util.SpLog;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding; the first 16 bytes of the cipher text are the IV. The key is not in the
 * project's files: it is read, as hexadecimal text, from the system property
 * "songpal.automagic.key". Without it nothing can be decrypted and decrypt answers null.
 */
public class DecryptActionImpl implements DecryptAction {
    private static final String TAG = DecryptActionImpl.class.getSimpleName();
    static final String KEY_PROPERTY = "songpal.automagic.key";
    private static final int IV_LENGTH = 16;

    @Override
    public byte[] decrypt(byte[] cipherText) {
        String hexKey = System.getProperty(KEY_PROPERTY);
        if (hexKey == null || hexKey.isEmpty() || cipherText == null || cipherText.length <= IV_LENGTH) {
            SpLog.warn(TAG, "no key or no cipher text");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(hexKey), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(cipherText, 0, IV_LENGTH)));
            return cipher.doFinal(cipherText, IV_LENGTH, cipherText.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            SpLog.warn(TAG, "decrypt failed: " + e.getMessage());
            return null;
        }
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd key length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
