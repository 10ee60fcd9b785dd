package com.draratro.songpal.tandemfamily.message.util;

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
import java.util.Locale;

public class SecureKeyUtil {
    /**
     * s_data.txtが既にあればそれを返す。
     * ない場合、s_data.txtにランダムな値を保存して返す。
     * ファイルにアクセスできない場合は保存しないランダムな値を返す。
     * @return String
     **/
    public static String loadOrCreateKey(Context context) {
        String data = null;
        try {
            // access private storage
            FileInputStream inputStream = context.openFileInput("s_data.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            // Only the first line is used as the key; an empty file gives null.
            try {
                data = reader.readLine();
            } finally {
                reader.close();
            }
            return data;
        }catch (FileNotFoundException e){
            // 書き込む
            FileOutputStream outputStream = null;
            // Only a missing file leads to creating one; any other read error falls through to the
            // random key below.
            try {
                outputStream = context.openFileOutput("s_data.txt", Context.MODE_PRIVATE);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                // 16文字の16進数文字列
                byte[] bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                StringBuilder key = new StringBuilder();
                for (byte b : bytes) {
                    // Eight random bytes give 16 lowercase hex characters; bytes 0x0a and 0xff
                    // become "0aff". Locale.US keeps the digits ASCII.
                    key.append(String.format(Locale.US, "%02x", b));
                }
                writer.append(key);
                writer.close();

                return key.toString();
            } catch (IOException ee){
            }
        }catch (IOException e){
        }

        // Returned whenever the file can neither be read nor written: a fresh random key of the
        // same 16 hex characters, kept nowhere, so each such call yields another.
        return String.format(Locale.US, "%016x", new SecureRandom().nextLong());
    }
}
