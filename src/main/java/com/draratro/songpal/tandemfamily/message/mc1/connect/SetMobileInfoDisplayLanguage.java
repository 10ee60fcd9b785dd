/*
 * Represents the mobile-info message that sets the display language, carried as a single code byte
 * at index 2. Factory.accepts requires exactly three bytes, a byte 2 that matches the code of some
 * DisplayLang constant, and the DISPLAY_LANGUAGE type at index 1. getDisplayLanguage maps the
 * stored byte back to a constant. createDisplayLanguage writes the type and the language code and
 * validates the bytes through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.MobileInfoType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetMobileInfoDisplayLanguage extends SetMobileInfo {

    private static final String TAG = "SetMobileInfoDisplayLanguage";

    // Factory クラスからのみ生成可能
    private SetMobileInfoDisplayLanguage(byte[] payload) {
        super(payload);
    }

    /**
     * 表示言語を返す。
     */
    public DisplayLang getDisplayLanguage() {
        byte[] data = getData();
        // accepts has already confirmed that this byte equals the code of some DisplayLang
        // constant, so the lookup matches a defined value.
        return DisplayLang.fromCode(data[2]);
    }

    public static class Factory extends SetMobileInfo.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            // The payload is command, type and language code, for exactly three bytes.
            if (payload.length != 3)
                return false;
            boolean found = false;
            // The check scans every DisplayLang constant and stops at the first code equal to byte
            // 2. If none matches, the payload is rejected and the byte is logged.
            for (DisplayLang lang : DisplayLang.values()) {
                if (lang.getCode() == payload[2]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                SpLog.debug(TAG, "Invalid DisplayLang byte : " + payload[2]);
                return false;
            }
            if (MobileInfoType.fromCode(payload[1]) != MobileInfoType.DISPLAY_LANGUAGE)
                return false;
            return true;
        }

        @Override
        public SetMobileInfoDisplayLanguage create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            return new SetMobileInfoDisplayLanguage(payload);
        }

        private static final MobileInfoType TYPE = MobileInfoType.DISPLAY_LANGUAGE;

        public SetMobileInfoDisplayLanguage createDisplayLanguage(DisplayLang language) {
            ByteArrayOutputStream stream = super.createStream();
            stream.write(TYPE.getCode());
            // The code is written at index 2, the byte accepts and getDisplayLanguage read.
            stream.write(language.getCode());
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
