/*
 * Reads a 20-byte seed from /dev/urandom in one read call and returns it only when all 20 bytes
 * arrive. A short read or an IOException yields null, and any other Throwable is rethrown after
 * the stream is closed.
 */
package com.draratro.scalar.log.activitylog.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SeedGenerator {
    private static final String URANDOM = "/dev/urandom";

    public static byte[] readRandomSeed() {
        byte[] result = null;
        byte[] seed = new byte[20];
        FileInputStream is = null;
        int read;
        try {
            is = new FileInputStream(new File(URANDOM));
            // One read may return fewer bytes than asked; such a result is treated as failure and
            // not retried.
            read = is.read(seed, 0, 20);
        } catch (IOException e) {
            if (is != null) {
                try {
                    is.close();
                    return null;
                } catch (IOException e1) {
                    return null;
                }
            }
            return null;
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
            throw th;
        }
        if (read != 20) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        } else {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            result = seed;
        }
        return result;
    }
}
