package com.draratro.songpal.app.util;

import android.nfc.NfcAdapter;

import com.draratro.songpal.app.SongPal;

/**
 * The phone's NFC: whether it has it and whether it is switched on.
 */
public final class NfcUtil {

    private NfcUtil() {
    }

    /**
     * True when the phone has an NFC adapter.
     */
    public static boolean isNfcSupported() {
        return NfcAdapter.getDefaultAdapter(SongPal.getContext()) != null;
    }

    /**
     * True when the phone has an NFC adapter and it is switched on.
     */
    public static boolean isNfcEnabled() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(SongPal.getContext());
        return adapter != null && adapter.isEnabled();
    }
}
