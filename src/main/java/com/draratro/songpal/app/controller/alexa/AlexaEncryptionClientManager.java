/*
 * Wraps one EncClient per device. Once an RSA public key is set, it produces the encrypted AES
 * key/iv used as the common key, and it then encrypts and decrypts strings with AES. Every
 * GeneralSecurityException is logged and rethrown as EncryptException. setRSAPublicKey must
 * succeed first; until then getEncryptedCommonKey returns null and isReady returns false.
 */
package com.draratro.songpal.app.controller.alexa;

import android.content.Context;

import com.draratro.scalar.webapi.lib.encryption.EncClient;
import com.draratro.songpal.app.util.EncryptionUtil;
import com.draratro.songpal.util.SpLog;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class AlexaEncryptionClientManager {
    private static final String LOG_TAG = AlexaEncryptionClientManager.class.getSimpleName();
    private final EncClient encClient;
    /**
     * Null until setRSAPublicKey finishes; a failure in that method leaves it at its previous
     * value.
     */
    private String encryptedCommonKey;

    AlexaEncryptionClientManager(String deviceId) {
        // getLong reads only the first 8 bytes of the id, big-endian. An id of "ABCDEFGH12" seeds
        // the client from "ABCDEFGH" alone. An id shorter than 8 bytes throws
        // BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(deviceId.getBytes());

        encClient = new EncClient(bb.getLong());
    }

    /**
     * Gets the encrypted AES key/iv.
     * This is used to make Common key.
     */
    private String getEncryptedAESKeyIv() throws EncryptException {
        SpLog.debug(LOG_TAG, "getEncryptedAESKeyIv");
        try {
            return encClient.encryptKeyAndIv();
        } catch (GeneralSecurityException e) {
            SpLog.warn(LOG_TAG, "GeneralSecurityException : " + e);
            throw new EncryptException(e);
        }
    }

    String decryptWithAESKey(String encrypted) throws EncryptException {
        SpLog.debug(LOG_TAG, "decryptWithAESKey");
        try {
            return encClient.decryptAes(encrypted);
        } catch (GeneralSecurityException e) {
            SpLog.warn(LOG_TAG, "GeneralSecurityException : " + e);
            throw new EncryptException(e);
        }
    }

    String encryptWithAESKey(String plainText) throws EncryptException {
        SpLog.debug(LOG_TAG, "encryptWithAESKey");
        try {
            return encClient.encryptAes(plainText);
        } catch (GeneralSecurityException e) {
            SpLog.warn(LOG_TAG, "GeneralSecurityException : " + e);
            throw new EncryptException(e);
        }
    }

    String getEncryptedCommonKey() {
        SpLog.debug(LOG_TAG, "getEncryptedCommonKey");
        return encryptedCommonKey;
    }

    boolean isReady() {
        SpLog.debug(LOG_TAG, "isReady");
        return encryptedCommonKey != null;
    }

    /**
     * The key must be set on encClient before the key/iv is encrypted. If that second step throws,
     * the client keeps the new public key but encryptedCommonKey is not updated.
     */
    void setRSAPublicKey(Context c, int resId) throws EncryptException {
        SpLog.debug(LOG_TAG, "setRSAPublicKey");
        encClient.setRsaPublicKey(EncryptionUtil.readPemKeyFile(c, resId));
        encryptedCommonKey = getEncryptedAESKeyIv();
    }
}
