/*
 * Registers one setting listener and one pairing listener on MultiPointController, and both write
 * each callback as a string into the shared events list. Each test builds notifications from raw
 * bytes with the message classes' decode, passes them to handleExtendedNotification or
 * handleStatus, and compares the whole log in order. This covers both the byte layout and which
 * listener each notification reaches.
 */
package com.draratro.songpal.app.controller.multipoint;

import static org.junit.Assert.assertEquals;

import com.draratro.songpal.R;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipoint notifications from a headset, decoded from their bytes, reach the setting and
 * pairing screens' listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPointControllerTest {

    /**
     * Both listeners append here, so the assertions also check the order across the setting and
     * pairing screens.
     */
    private final List<String> events = new ArrayList<>();
    private MultiPointController controller;

    @Before
    public void setUp() {
        controller = new MultiPointController();
        controller.addSettingListener(new MultiPointControllerSettingListener() {
            @Override public void onInquiryScanModeChanged(boolean success) { events.add("inquiry " + success); }
            @Override public void onErrorOccurred(String message, String deviceName) { events.add("error " + message + " " + deviceName); }
            @Override public void onSourceSwitchError(String message) { events.add("switch " + message); }
            @Override public void onConnecting(String deviceName) { events.add("connecting " + deviceName); }
            @Override public void onConnected(String deviceName) { events.add("connected " + deviceName); }
            @Override public void onDisconnecting(String deviceName) { events.add("disconnecting " + deviceName); }
            @Override public void onDisconnected(String deviceName) { events.add("disconnected " + deviceName); }
        });
        controller.addPairingListener(new MultiPointControllerPairingListener() {
            @Override public void onPairingResult(boolean success) { events.add("pairing " + success); }
            @Override public void onPairingSucceeded(String deviceName) { events.add("paired " + deviceName); }
            @Override public void onPairingFailed() { events.add("pairing failed"); }
        });
    }

    /**
     * Byte 0 is left zero, byte 2 carries the result code and bytes 3 onwards carry the name as
     * ASCII; "Phone B" gives 10 bytes.
     */
    private static BtaNtfyExtendedParam pairingManagement(int result, String name) {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] bytes = new byte[3 + nameBytes.length];
        bytes[1] = 0x00; // pairing device management
        bytes[2] = (byte) result;
        System.arraycopy(nameBytes, 0, bytes, 3, nameBytes.length);
        BtaNtfyExtendedParam param = new BtaNtfyExtendedParam();
        param.decode(bytes);
        return param;
    }

    /**
     * Four bytes: two zeros, then the mode, then the result.
     */
    private static BtaNtfyStatus status(int mode, int result) {
        BtaNtfyStatus status = new BtaNtfyStatus();
        status.decode(new byte[]{0, 0x00, (byte) mode, (byte) result});
        return status;
    }

    @Test
    public void connectionEventsOfTheSecondPhoneReachTheSettingScreen() {
        // Result 0x12 maps to connecting, 0x10 to connected and 0x20 to a pairing success, which
        // goes to the pairing listener.
        controller.handleExtendedNotification(pairingManagement(0x12, "Phone B"));
        controller.handleExtendedNotification(pairingManagement(0x10, "Phone B"));
        controller.handleExtendedNotification(pairingManagement(0x20, "Phone C"));

        assertEquals(List.of("connecting Phone B", "connected Phone B", "paired Phone C"), events);
    }

    @Test
    public void failedConnectionEndsTheConnectingStateAndReportsTheError() {
        // A single 0x11 notification produces two events: connected first and then the error.
        controller.handleExtendedNotification(pairingManagement(0x11, "Phone B"));

        // The message is read from the app's resources, so the expected text follows the resource.
        String message = RuntimeEnvironment.getApplication().getString(R.string.n8);
        assertEquals(List.of("connected Phone B", "error " + message + " Phone B"), events);
    }

    @Test
    public void statusGoesToSettingsForInquiryScanAndToPairingOtherwise() {
        // Mode 0x01 goes to the inquiry scan callback, where result 0x00 reads as true. Mode 0x00
        // goes to pairing, where result 0x01 reads as false.
        controller.handleStatus(status(0x01, 0x00));
        controller.handleStatus(status(0x00, 0x01));

        assertEquals(List.of("inquiry true", "pairing false"), events);
    }
}
