package com.draratro.songpal.automagic;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the digest with java.security.MessageDigest and compares its hexadecimal form, ignoring
 * case. NONE names no digest, so there is nothing to compare and the data is accepted.
 */
public class DigestActionImpl implements DigestAction {
    private static final String TAG = DigestActionImpl.class.getSimpleName();

    @Override
    public boolean verify(DigestType type, byte[] data, String digest) {
        if (type == null || data == null) {
            return false;
        }
        if (type == DigestType.NONE) {
            return true;
        }
        if (digest == null) {
            return false;
        }
        try {
            byte[] hash = MessageDigest.getInstance(type.getAlgorithm()).digest(data);
            return ByteDump.dump(hash).equalsIgnoreCase(digest.trim());
        } catch (NoSuchAlgorithmException e) {
            SpLog.warn(TAG, e.getMessage());
            return false;
        }
    }
}
