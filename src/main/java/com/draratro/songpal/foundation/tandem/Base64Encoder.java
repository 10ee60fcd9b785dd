/*
 * Encodes and decodes passwords for SetupWiFiSettingReq as Base64 with the URL-safe alphabet and
 * no line wrapping; both methods use the same flags, so decode reverses encode.
 */
package com.draratro.songpal.foundation.tandem;

import android.util.Base64;

import com.draratro.songpal.tandemfamily.message.tandem.command.SetupWiFiSettingReq;

/**
 * Base64 implementation for {@code PasswordEncoder} interface.
 */
public class Base64Encoder implements SetupWiFiSettingReq.PasswordEncoder {
    @Override
    public String encode(byte[] decoded) {
        return Base64.encodeToString(decoded, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
