package com.draratro.songpal.app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SecureKeyUtil {
    /**
     * Returns the first line of the app-private file "s_data.txt". On first use the file is
     * created holding the current time as yyyyMMdd--kkmmss, where kk runs 01-24. An existing empty
     * file yields null. Any IOException yields a random key that is kept nowhere.
     */
    public static String getSecureKey(Context context){
        String key = null;
        try {
            try {
                FileInputStream fis = context.openFileInput("s_data.txt");

                BufferedReader r = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                try {
                    key = r.readLine();
                } finally {
                    r.close();
                }

            } catch (FileNotFoundException e) {
                FileOutputStream fos = context.openFileOutput("s_data.txt", Context.MODE_PRIVATE);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        fos, "UTF-8"));
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd--kkmmss", Locale.US);
                writer.append(sdf.format(date));

                writer.close();
                // Formats the same Date again, so the returned key matches what was written.
                key = sdf.format(date);
            }

        } catch (IOException e) {
            // can't access the file or closing failed.
            // Not throw exception here, return a fresh random key of 16 characters instead.
            key = String.format(Locale.US, "%016x", new SecureRandom().nextLong());
        }

        return key;

    }
}
