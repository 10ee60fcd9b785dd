/*
 * Encrypts and decrypts log text with AES/CBC/PKCS7, using a key kept in the Android Keystore
 * under the destination URI as its alias, so each destination has its own key. encrypt creates the
 * key on first use and returns the Base64 ciphertext together with its random IV. decrypt needs
 * that IV and the same key, and it never creates a key. deleteKey removes the key, so logs
 * encrypted earlier for that URI can no longer be decrypted. Every failure is logged and rethrown
 * as an unchecked AnalyticsExecutionException.
 */
package com.draratro.csx.quiver.analytics.internal;

import android.util.Base64;

import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;
import com.draratro.csx.quiver.analytics.internal.content.EncryptedLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class LogEncryptor {

    private static final String TAG = "l";

    private final KeyStoreHelper keyStoreHelper;

    public LogEncryptor(KeyStoreHelper keyStoreHelper) {
        this.keyStoreHelper = keyStoreHelper;
    }

    /**
     * Encrypt log string.
     *
     * @param destinationUri Destination URI.
     * @param input          Log to be encrypted.
     * @return Encrypted log.
     */
    public EncryptedLog encrypt(final String destinationUri, final String input) {
        Key key = null;
        try {
            // getKey returns null when the alias has no entry. The key generated in that case is
            // stored under the alias, so later calls find it.
            key = keyStoreHelper.getKey(destinationUri);
            if (key == null) {
                key = keyStoreHelper.generateKey(destinationUri);
            }
        } catch (GeneralSecurityException | IOException e) {
            // The warning leaves out the URI, which only goes to debug output together with the
            // cause.
            AnalyticsLogger.getInstance().warn(TAG, "Failed to get or generate key for encryption.");
            AnalyticsLogger.getInstance().debug(TAG, "Failed to get or generate key for encryption for table, %s. Details: %s",
                    destinationUri,
                    e);
            throw new AnalyticsExecutionException("Failed to encrypt log for table, "
                    + destinationUri
                    + ". Check getCause() for details.",
                    e);
        }

        String encrypted;
        byte[] iv;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Init without an IV makes the cipher choose a random one. That IV must be stored with
            // the log, because decrypt can't rebuild it.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            AlgorithmParameters params = cipher.getParameters();
            byte[] bytes = input.getBytes(AnalyticsConstants.CHARSET_UTF8);
            iv = params.getParameterSpec(IvParameterSpec.class).getIV();

            // PKCS7 pads up to the next 16-byte block, adding a full block when the input is
            // already aligned. A 20-byte input and a 16-byte input both give 32 cipher bytes.
            byte[] encryptedBytes = cipher.doFinal(bytes);
            encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            AnalyticsLogger.getInstance().warn(TAG, "Failed to encrypt log.");
            AnalyticsLogger.getInstance().debug(TAG, "Failed to encrypt log for table, %s. Details: %s", destinationUri, e);
            throw new AnalyticsExecutionException("Failed to encrypt log for table, "
                    + destinationUri
                    + ". Check getCause() for details.",
                    e);
        }

        EncryptedLog log = new EncryptedLog();
        log.setIv(iv);
        log.setContent(encrypted);
        // Records the length of the Base64 text rather than the raw cipher bytes. Base64 is ASCII,
        // so this equals its character count.
        log.setByteLength(encrypted.getBytes(AnalyticsConstants.CHARSET_UTF8).length);
        return log;
    }

    /**
     * Decrypt the given String with the key stored for the destination URI.
     *
     * @param destinationUri Destination URI.
     * @param iv     IV.
     * @param input          Log to be decrypted.
     * @return Decrypted log with the correct length value generated after decryption.
     */
    public EncryptedLog decrypt(final String destinationUri, byte[] iv, final String input) {
        Key key;
        try {
            // Unlike encrypt, this never generates a key: a missing key goes to the else branch
            // below.
            key = keyStoreHelper.getKey(destinationUri);
        } catch (GeneralSecurityException | IOException e) {
            AnalyticsLogger.getInstance().warn(TAG, "Failed to get key for decryption.");
            AnalyticsLogger.getInstance().debug(TAG, "Failed to get key for decryption for table, %s. Details: %s",
                    destinationUri,
                    e);

            throw new AnalyticsExecutionException("Failed to decrypt log for table, "
                    + destinationUri
                    + ". Check getCause() for details.",
                    e);
        }

        if (key != null) {
            EncryptedLog decrypted;
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // The IV must be the one that encrypt returned for this input. With another IV or
                // key, doFinal fails or the output is wrong.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                byte[] base64Decoded = Base64.decode(input, Base64.DEFAULT);
                // The stream only collects the plain bytes so they can be turned into a UTF-8
                // string.
                byteArrayOutputStream.write(cipher.doFinal(base64Decoded));
                String decryptedString = byteArrayOutputStream.toString(AnalyticsConstants.CHARSET_UTF8.name());
                decrypted = new EncryptedLog();
                decrypted.setContent(decryptedString);
                // byteLength here is the UTF-8 length of the plain text, unlike encrypt's Base64
                // length. No IV is set on this result.
                decrypted.setByteLength(decryptedString.getBytes(AnalyticsConstants.CHARSET_UTF8).length);
            } catch (GeneralSecurityException | IOException e) {
                AnalyticsLogger.getInstance().warn(TAG, "Failed to decrypt log.");
                AnalyticsLogger.getInstance().debug(TAG, "Failed to decrypt log for table, %s. Details: %s",
                        destinationUri,
                        e);

                throw new AnalyticsExecutionException("Failed to decrypt log for table, "
                        + destinationUri
                        + ". Check getCause() for details.",
                        e);
            }
            return decrypted;
        } else {
            AnalyticsLogger.getInstance().warn(TAG, "Key for decryption doesn't exist.");
            AnalyticsLogger.getInstance().debug(TAG, "Key for decryption doesn't exist for table, %s.", destinationUri);
            throw new AnalyticsExecutionException("Failed to decrypt log since key doesn't exist for table, "
                    + destinationUri
                    + ". Key will be generated on encryption.");
        }
    }

    /**
     * Delete key for decryption generated on encryption.
     *
     * @param destinationUri Destination URI.
     */
    public void deleteKey(final String destinationUri) {
        try {
            // Once the key is deleted, decrypt for this URI throws, and the next encrypt generates
            // a new key.
            keyStoreHelper.deleteKey(destinationUri);
        } catch (GeneralSecurityException | IOException e) {
            AnalyticsLogger.getInstance().warn(TAG, "Failed to delete key.");
            AnalyticsLogger.getInstance().debug(TAG, "Failed to delete key for table, %s. Details: %s",
                    destinationUri, e);

            throw new AnalyticsExecutionException("Failed to delete key for table, "
                    + destinationUri
                    + ". Check getCause() for details.",
                    e);
        }
    }

}
