/*
 * Static helpers that report device details: a fresh random UUID string, the Android ID, a serial
 * number, the model and the OS release. Methods that take Object need an Android Context; given
 * anything else, they log an error and return null.
 */
package com.draratro.csx.enclave.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.UUID;

@Keep
public class EnvironmentValues {

    private EnvironmentValues() {
    }

    @Keep
    public static String createUniqueId() {
        // A new random UUID on each call; it is not stored.
        return UUID.randomUUID().toString();
    }

    @Keep
    public static String getAndroidId(Object arg) {
        if (!(arg instanceof Context)) {
            CommonLog.error(fileName, "getAndroidId() parameter is not Context object");
            return null;
        }
        return Settings.Secure.getString(((Context) arg).getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Keep
    public static String getHardwareSerial(Object arg) {
        String serial = Build.SERIAL;
        // Only the "unknown" fallback needs the Context, so a readable Build.SERIAL is returned
        // even when arg is null or not a Context.
        if (serial.equalsIgnoreCase("unknown")) {
            if (!(arg instanceof Context)) {
                CommonLog.error(fileName, "getHardwareSerial() parameter is not Context object");
                return null;
            }
            CommonLog.warn(fileName, "getHardwareSerial() returns Android ID since Build.SERIAL is invalid");
            String androidId = Settings.Secure.getString(((Context) arg).getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        }
        return serial;
    }

    @Keep
    public static String getModel() {
        return Build.MODEL;
    }

    @Keep
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    private static final String fileName = EnvironmentValues.class.getSimpleName() + ".java";
}
