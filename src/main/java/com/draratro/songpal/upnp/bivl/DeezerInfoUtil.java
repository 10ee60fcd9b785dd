/*
 * Decrypts a byte blob supplied by DeezerNativeInfoUtil with AES, using the UTF-8 bytes of the
 * caller's string as the key. Every cryptographic failure is logged and returns the fallback array
 * instead of throwing.
 */
package com.draratro.songpal.upnp.bivl;

import com.draratro.deezer.info.util.DeezerNativeInfoUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class DeezerInfoUtil {
    private static final String TAG = DeezerInfoUtil.class.getSimpleName();

    /**
     * Decrypts the AES encrypted info provided by the native library.
     *
     * @param secret the AES key
     * @return the decrypted content as byte array, or an empty array on failure
     */
    public static byte[] decryptInfo(String secret) {
        byte[] deezerEncryptedInfo = DeezerNativeInfoUtil.readNativeInfo();

        // AES accepts only 16-, 24- or 32-byte keys; a key of any other length makes init throw
        // InvalidKeyException, which is caught below.
        SecretKeySpec key = new SecretKeySpec(Utf8.encode(secret), "AES");
        // This fallback is returned unchanged if any step below throws.
        byte[] clearText = Utf8.encode("");
        try {
            Cipher cipher;
            // In ECB mode with PKCS5 padding, the blob length must be a multiple of 16 bytes, or
            // doFinal throws IllegalBlockSizeException. A wrong key normally shows up as
            // BadPaddingException.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            clearText = cipher.doFinal(deezerEncryptedInfo);
        } catch (NoSuchAlgorithmException e) {
            SpLog.error(TAG, "getInfo: NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            SpLog.error(TAG, "getInfo: NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            SpLog.error(TAG, "getInfo: InvalidKeyException");
        } catch (IllegalBlockSizeException e) {
            SpLog.error(TAG, "getInfo: IllegalBlockSizeException");
        } catch (BadPaddingException e) {
            SpLog.error(TAG, "getInfo: BadPaddingException");
        }
        return clearText;
    }
}
