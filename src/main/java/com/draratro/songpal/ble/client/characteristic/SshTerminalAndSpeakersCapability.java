/*
 * Encodes and decodes a characteristic that lists supported terminals, speakers, optional speakers
 * and a standby mode. The layout is three length-prefixed lists of one-byte codes, with at most 2,
 * 4 and 3 entries, followed by a single standby byte. parse fills the lists and the standby field,
 * and toByteArray writes them back in the same order. Encoding only logs a warning for overlong
 * lists or OUT_OF_RANGE entries, while parse rejects them.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SupportedOptionalSpeaker;
import com.draratro.songpal.ble.client.param.SupportedSpeaker;
import com.draratro.songpal.ble.client.param.SupportedStandbyMode;
import com.draratro.songpal.ble.client.param.SupportedTerminal;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SshTerminalAndSpeakersCapability extends Characteristic {

    private final static String TAG = SshTerminalAndSpeakersCapability.class
            .getSimpleName();

    /**
     * Filled only by parse, which appends to these lists.
     */
    private final List<SupportedTerminal> terminals = new ArrayList<>();

    private final List<SupportedSpeaker> speakers = new ArrayList<>();
    private final List<SupportedOptionalSpeaker> optionalSpeakers = new ArrayList<>();

    /**
     * Kept until parse reads a standby byte.
     */
    private SupportedStandbyMode standbyMode = SupportedStandbyMode.UNKNOWN;

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        {
            int len = terminals.size();
            if (2 < len) {
                SpLog.warn(TAG, "Invalid Terminal Data Length");
            }
            // write(int) keeps only the low 8 bits, so the length goes out as one byte.
            out.write(len);

            for (SupportedTerminal t : terminals) {
                if (SupportedTerminal.OUT_OF_RANGE == t) {
                    SpLog.warn(TAG, "Invalid Terminal Data");
                }
                out.write(t.getCode());
            }
        }

        {
            int len = speakers.size();
            if (4 < len) {
                SpLog.warn(TAG, "Invalid Speaker Data Length");
            }
            out.write(len);
            for (SupportedSpeaker s : speakers) {
                if (SupportedSpeaker.OUT_OF_RANGE == s) {
                    SpLog.warn(TAG, "Invalid Speaker Data");
                }
                out.write(s.getCode());
            }
        }

        {
            int len = optionalSpeakers.size();
            if (3 < len) {
                SpLog.warn(TAG, "Invalid Optional Speaker Data Length");
            }
            out.write(len);
            for (SupportedOptionalSpeaker s : optionalSpeakers) {
                if (SupportedOptionalSpeaker.OUT_OF_RANGE == s) {
                    SpLog.warn(TAG, "Invalid Optional Speaker Data");
                }
                out.write(s.getCode());
            }
        }

        out.write(standbyMode.getCode());

        return out.toByteArray();
    }

    @Override
    public boolean parse(byte[] data) {
        // The shortest valid message is three zero lengths plus the standby byte: 4 bytes.
        if (data.length < (1 + 1 + 1 + 1)) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        int i = 0;
        byte terminalLen = data[i++];
        // Adding 3 reserves the two later length bytes and the standby byte. Any length byte above
        // 127 reads as negative here and is rejected.
        if (terminalLen < 0 || 2 < terminalLen || data.length < i + terminalLen + 3) {
            SpLog.error(TAG, "Invalid Terminal Data Length");
            return false;
        }
        // A bad code returns false with the lists already partly filled.
        for (int _i = 0; _i < terminalLen; _i++) {
            byte code = data[i++];
            SupportedTerminal t = SupportedTerminal.fromCode(code);
            if (SupportedTerminal.OUT_OF_RANGE == t) {
                SpLog.error(TAG, "Invalid Terminal Data");
                return false;
            }

            terminals.add(t);
        }

        byte speakerLen = data[i++];
        // Example: for {2,a,b,1,c,0,m} (7 bytes), i is 4 here, and 7 < 4+1+2 is false, so the
        // check passes. Adding 2 reserves the optional-length byte and the standby byte.
        if (speakerLen < 0 || 4 < speakerLen || data.length < i + speakerLen + 2) {
            SpLog.error(TAG, "Invalid Speaker Data Length");
            return false;
        }
        for (int _i = 0; _i < speakerLen; _i++) {
            byte code = data[i++];
            SupportedSpeaker s = SupportedSpeaker.fromCode(code);
            if (SupportedSpeaker.OUT_OF_RANGE == s) {
                SpLog.error(TAG, "Invalid Speaker Data");
                return false;
            }

            speakers.add(s);
        }

        byte optLen = data[i++];
        // Continuing the example, i is 6 and 7 < 6+0+1 is false, leaving index 6 for the standby
        // byte.
        if (optLen < 0 || 3 < optLen || data.length < i + optLen + 1) {
            SpLog.error(TAG, "Invalid Optional Speaker Data Length");
            return false;
        }
        for (int _i = 0; _i < optLen; _i++) {
            byte code = data[i++];
            SupportedOptionalSpeaker s = SupportedOptionalSpeaker.fromCode(code);
            if (SupportedOptionalSpeaker.OUT_OF_RANGE == s) {
                SpLog.error(TAG, "Invalid Optional Speaker Data");
                return false;
            }

            optionalSpeakers.add(s);
        }

        byte n = data[i++];
        // Any byte value is passed to fromCode, and bytes after this one are ignored.
        standbyMode = SupportedStandbyMode.fromCode(n);

        return true;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_TERMINAL_AND_SPEAKERS_CAPABILITY;
    }

}
