package com.draratro.songpal.app.util;

import android.content.Context;
import android.content.res.Resources;

import com.draratro.songpal.util.SpLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a raw resource as UTF-8 text. Unlike line-based reading, it keeps the text exactly,
 * newlines included.
 */
public class FileReadUtil {

    private static final String TAG = FileReadUtil.class.getSimpleName();

    public static String readRawResourceAsString(final Context context, final int filePath) {
        final Resources resources = context.getResources();

        if (resources == null) {
            // Null comes back only when no Resources are available. A read failure instead yields
            // an empty or partial string.
            return null;
        }

        final StringBuilder body = new StringBuilder();
        try (InputStream inputStream = resources.openRawResource(filePath);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
        ) {
            int ch;
            // Copying character by character keeps line breaks that readLine would strip.
            while ((ch = bufferedReader.read()) != -1) {
                body.append((char) ch);
            }
        } catch (IOException e) {
            // Both streams are already closed by try-with-resources at this point. The text read
            // before the failure is still returned.
            SpLog.warn(TAG, "Failed to load file");
        }
        return body.toString();
    }
}
