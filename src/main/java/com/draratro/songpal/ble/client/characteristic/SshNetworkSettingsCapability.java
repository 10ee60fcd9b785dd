/*
 * Encodes and decodes the network settings capability value in this order: a count byte and that
 * many out-of-band entries, one sign-in support byte, then a count byte and that many Wi-Fi
 * sharing entries. toByteArray builds the bytes from the two lists and the sign-in field. parse
 * reads the same layout, checks each count and entry, and fills the same fields. parse adds to the
 * lists rather than replacing them.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.OutOfBand;
import com.draratro.songpal.ble.client.param.SeedsSignInSupport;
import com.draratro.songpal.ble.client.param.WifiSharing;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Network Settings Capability.
 */
public final class SshNetworkSettingsCapability extends Characteristic{

    private static final String TAG = SshNetworkSettingsCapability.class.getSimpleName();

    // Out of Band Data ($00 ~ $02 entries)
    private final List<OutOfBand> outOfBandList = new ArrayList<>();

    // SEEDS Sign in support
    private SeedsSignInSupport seedsSignInSupport = SeedsSignInSupport.UNKNOWN;

    // Wi-Fi Sharing Data ($00 ~ $02 entries)
    private final List<WifiSharing> wifiSharingList = new ArrayList<>();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_NETWORK_SETTINGS_CAPABILITY;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // Out of Band Data Count
        int obdSize = outOfBandList.size();
        // A count above 2 is only logged and is still written. ByteArrayOutputStream.write keeps
        // only its low 8 bits.
        if (2 < obdSize) {
            SpLog.warn(TAG, "Invalid Out of Band Data Length");
        }

        stream.write(obdSize);

        // Out of Band Data
        for (OutOfBand data : outOfBandList) {
            // An OUT_OF_RANGE entry is only logged and its value is still written, unlike parse,
            // which rejects it.
            if (data == OutOfBand.OUT_OF_RANGE) {
                SpLog.warn(TAG, "Invalid Out of Band Data");
            }
            stream.write(data.getValue());
        }

        // SEEDS Sign in support
        stream.write(seedsSignInSupport.getValue());

        // Wi-Fi Sharing Data Count
        int wfdSize = wifiSharingList.size();
        if (2 < wfdSize) {
            SpLog.warn(TAG, "Invalid Wi-Fi Sharing Data Length");
        }

        stream.write(wfdSize);

        // Wi-Fi Sharing Data
        for (WifiSharing data : wifiSharingList) {
            if (data == WifiSharing.OUT_OF_RANGE) {
                SpLog.warn(TAG, "Invalid Wi-Fi Sharing Data");
            }
            stream.write(data.getValue());
        }

        return stream.toByteArray();
    }

    @Override
    public boolean parse(byte[] data) {
        // Three bytes is the shortest valid value: a zero out-of-band count, the sign-in byte and
        // a zero Wi-Fi count, as in {0, s, 0}.
        if (data.length < 3) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // Out of Band Data Count
        int obdSize = data[0];
        // data[0] is a signed byte, so counts of 0x80 and above arrive negative and are rejected.
        // obdSize + 3 covers the count byte, the entries, the sign-in byte and the second count
        // byte.
        if (obdSize < 0 || 2 < obdSize || data.length < obdSize + 3) {
            SpLog.error(TAG, "Invalid Out of Band Data Length");
            return false;
        }

        // Out of Band Data
        for (int i = 0; i < obdSize; i++) {
            // Out-of-band entries start at index 1, right after their count byte.
            final OutOfBand outOfBand = OutOfBand.fromValue(data[i + 1]);
            if (outOfBand == OutOfBand.OUT_OF_RANGE) {
                SpLog.error(TAG, "Invalid Out of Band Data");
                return false;
            }
            outOfBandList.add(outOfBand);
        }

        // SEEDS Sign in support
        final int supportIndex = obdSize + 1;
        // The sign-in byte follows the out-of-band entries, so with obdSize 2 it is data[3]. It is
        // stored as fromValue returns it, without an OUT_OF_RANGE check.
        seedsSignInSupport = SeedsSignInSupport.fromValue(data[supportIndex]);

        // Wi-Fi Sharing Data Count
        final int wfsSize = data[obdSize + 2];
        // Example: {1, a, s, 2, b, c} has its sign-in byte at index 2 and Wi-Fi count 2 at index
        // 3. Its entries start at obdSize + 3 = 4, and the value needs a length of at least 1 + 3
        // + 2 = 6.
        if (wfsSize < 0 || 2 < wfsSize || data.length < obdSize + 3 + wfsSize) {
            SpLog.error(TAG, "Invalid Wi-Fi Sharing Data Length");
            return false;
        }

        // Wi-Fi Sharing Data
        final int wfdBasePos = obdSize + 3;
        for (int i = 0; i < wfsSize; i++) {
            final WifiSharing wifiSharing = WifiSharing.fromValue(data[wfdBasePos + i]);
            if (wifiSharing == WifiSharing.OUT_OF_RANGE) {
                SpLog.error(TAG, "Invalid Wi-Fi Sharing Data");
                return false;
            }
            wifiSharingList.add(wifiSharing);
        }

        return true;
    }
}
