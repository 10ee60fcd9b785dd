package com.draratro.songpal.app.util;

import android.content.Context;

import com.draratro.songpal.util.SpLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads a PEM key from a raw resource into a single string. The string is then handed to whatever
 * key parsing the caller does.
 */
public class EncryptionUtil {
    private static final String TAG = EncryptionUtil.class.getSimpleName();

    /**
     * Read PEM key file
     *
     * @param context
     * @param resourceId
     * @return PEM key string
     */
    public static String readPemKeyFile(Context context, int resourceId) {
        SpLog.debug(TAG, "readPublicKeyFromPemFile");
        StringBuilder pemKeyBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            try {
                InputStream keyStream = context.getResources().openRawResource(resourceId);
                reader = new BufferedReader(
                        new InputStreamReader(keyStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so the header, the base64 body and the
                    // footer are joined with no newlines between them.
                    pemKeyBuilder.append(line);
                }
            } finally {
                // The reader is closed even when reading fails partway. Any IOException, from
                // reading or from closing, is only logged, and the caller gets whatever text was
                // gathered so far, possibly empty.
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException e) {
            SpLog.warn(TAG, "Reading PEM file is failed : " + e);
        }
        return pemKeyBuilder.toString();
    }

}
